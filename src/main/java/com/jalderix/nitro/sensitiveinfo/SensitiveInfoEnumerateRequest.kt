package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Listing request for a service; values are included only when includeValues is true.
 */
data class SensitiveInfoEnumerateRequest(
  val includeValues: Boolean?,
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
      includeValues: Boolean?,
      service: String?,
      iosSynchronizable: Boolean?,
      keychainGroup: String?,
      accessControl: AccessControl?,
      authenticationPrompt: AuthenticationPrompt?
    ): SensitiveInfoEnumerateRequest {
      return SensitiveInfoEnumerateRequest(includeValues, service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt)
    }
  }
}
