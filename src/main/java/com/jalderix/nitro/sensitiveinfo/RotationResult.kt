package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Outcome of a key rotation; numbers are Double because they cross to JavaScript as numbers.
 */
data class RotationResult(
  val previousVersion: Double,
  val newVersion: Double,
  val reEncryptedCount: Double
) {
  companion object {
    // Invoked from C++ through JNI.
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(previousVersion: Double, newVersion: Double, reEncryptedCount: Double): RotationResult {
      return RotationResult(previousVersion, newVersion, reEncryptedCount)
    }
  }
}
