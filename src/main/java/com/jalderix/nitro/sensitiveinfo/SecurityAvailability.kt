/*
 * Reports the device's protection options; HybridSensitiveInfo sets secureEnclave false, strongBox
 * from the StrongBox feature, and biometry true exactly when biometryStatus is AVAILABLE, while
 * fromCpp lets native code build one through JNI.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * What the device offers for protecting items.
 */
data class SecurityAvailability(
  val secureEnclave: Boolean,
  val strongBox: Boolean,
  val biometry: Boolean,
  val biometryStatus: BiometryStatus,
  val deviceCredential: Boolean
) {
  companion object {
    // Invoked from C++ through JNI.
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(
      secureEnclave: Boolean,
      strongBox: Boolean,
      biometry: Boolean,
      biometryStatus: BiometryStatus,
      deviceCredential: Boolean
    ): SecurityAvailability {
      return SecurityAvailability(secureEnclave, strongBox, biometry, biometryStatus, deviceCredential)
    }
  }
}
