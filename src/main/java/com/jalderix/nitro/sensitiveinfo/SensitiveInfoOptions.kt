/*
 * Groups the per-call storage settings that carry no key or value, each nullable so callers can
 * omit it; native code creates instances through fromCpp.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class SensitiveInfoOptions(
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
      service: String?,
      iosSynchronizable: Boolean?,
      keychainGroup: String?,
      accessControl: AccessControl?,
      authenticationPrompt: AuthenticationPrompt?
    ): SensitiveInfoOptions {
      // Arguments pass straight through in constructor order, with no defaults or validation
      // applied here.
      return SensitiveInfoOptions(service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt)
    }
  }
}
