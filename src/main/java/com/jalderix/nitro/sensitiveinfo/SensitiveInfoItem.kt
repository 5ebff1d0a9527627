/*
 * Carries one stored entry back with its key, service and metadata; value is nullable, so an entry
 * can exist without one.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class SensitiveInfoItem(
  val key: String,
  val service: String,
  val value: String?,
  val metadata: StorageMetadata
) {
  companion object {
    // Invoked from C++ through JNI.
    @JvmStatic
    @Keep
    @DoNotStrip
    private fun fromCpp(
      key: String,
      service: String,
      value: String?,
      metadata: StorageMetadata
    ): SensitiveInfoItem {
      // Fields pass through unchanged.
      return SensitiveInfoItem(key, service, value, metadata)
    }
  }
}
