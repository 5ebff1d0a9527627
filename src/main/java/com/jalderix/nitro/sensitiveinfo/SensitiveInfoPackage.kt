package com.jalderix.nitro.sensitiveinfo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.HybridObjectRegistry

/**
 * The secure-storage library's autolinked package: it gives no bridge module, and registers
 * "SensitiveInfo" so that JavaScript makes the hybrid object by name.
 */
class SensitiveInfoPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    HybridObjectRegistry.registerHybridObjectConstructor("SensitiveInfo") {
      HybridSensitiveInfo(reactContext.applicationContext)
    }
    return emptyList()
  }
}
