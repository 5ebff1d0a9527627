// Stand-in for the Nitro core's HybridObject: a Kotlin object that JavaScript holds. Its native
// part is never asked for here, as no C++ runtime runs on the JVM.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  protected abstract fun createCxxPart(): CxxPart

  abstract class CxxPart(val javaPart: HybridObject) {
    abstract fun initHybrid(): HybridData
  }
}
