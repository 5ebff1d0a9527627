/*
 * Holds the arguments of a lookup for one stored key. Native code builds it through fromCpp, and
 * every field except key is nullable, so any of them may be left unset.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class SensitiveInfoHasRequest(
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
    ): SensitiveInfoHasRequest {
      // Positional arguments: service and keychainGroup are both String?, so swapping them would
      // still compile.
      return SensitiveInfoHasRequest(key, service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt)
    }
  }
}
