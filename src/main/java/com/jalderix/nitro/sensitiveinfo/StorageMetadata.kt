/*
 * Describes how a stored entry is protected: security level, backend, access control and a
 * timestamp, plus an optional key version and integrity tag; native code creates it through
 * fromCpp.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class StorageMetadata(
  val securityLevel: SecurityLevel,
  val backend: StorageBackend,
  val accessControl: AccessControl,
  val timestamp: Double,
  val keyVersion: Double?,
  val integrityTag: String?
) {
  companion object {
    // Invoked from C++ through JNI.
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(
      securityLevel: SecurityLevel,
      backend: StorageBackend,
      accessControl: AccessControl,
      timestamp: Double,
      keyVersion: Double?,
      integrityTag: String?
    ): StorageMetadata {
      // Values pass through without conversion or checks.
      return StorageMetadata(securityLevel, backend, accessControl, timestamp, keyVersion, integrityTag)
    }
  }
}
