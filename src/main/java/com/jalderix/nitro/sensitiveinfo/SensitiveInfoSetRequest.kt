/*
 * Describes a write of one value under a key, with the same optional storage settings as the
 * lookup request; only key and value are required. Native code builds it through fromCpp.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class SensitiveInfoSetRequest(
  val key: String,
  val value: String,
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
      value: String,
      service: String?,
      iosSynchronizable: Boolean?,
      keychainGroup: String?,
      accessControl: AccessControl?,
      authenticationPrompt: AuthenticationPrompt?
    ): SensitiveInfoSetRequest {
      // Key and value are both String, so swapping their order here would still compile but store
      // the wrong data.
      return SensitiveInfoSetRequest(key, value, service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt)
    }
  }
}
