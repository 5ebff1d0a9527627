/*
 * Identifies one item to remove; a null service means the app's package name.
 * HybridSensitiveInfo's deleteItem reads only key and service and removes without any prompt, and
 * fromCpp builds the request from native code through JNI.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Removal request for one key.
 */
data class SensitiveInfoDeleteRequest(
  val key: String,
  val service: String?,
  val iosSynchronizable: Boolean?,
  val keychainGroup: String?,
  val accessControl: AccessControl?,
  val authenticationPrompt: AuthenticationPrompt?
) {
  companion object {
    // Invoked from C++ through JNI.
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(
      key: String,
      service: String?,
      iosSynchronizable: Boolean?,
      keychainGroup: String?,
      accessControl: AccessControl?,
      authenticationPrompt: AuthenticationPrompt?
    ): SensitiveInfoDeleteRequest {
      return SensitiveInfoDeleteRequest(key, service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt)
    }
  }
}
