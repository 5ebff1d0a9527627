/*
 * Identifies one item to read; a null service means the app's package name. HybridSensitiveInfo
 * returns metadata only when includeValue is false; null or true decrypts the value, after a
 * prompt shaped by authenticationPrompt when the item's stored access control is not NONE.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Read request for one key; includeValue false asks for the metadata alone.
 */
data class SensitiveInfoGetRequest(
  val key: String,
  val includeValue: Boolean?,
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
      includeValue: Boolean?,
      service: String?,
      iosSynchronizable: Boolean?,
      keychainGroup: String?,
      accessControl: AccessControl?,
      authenticationPrompt: AuthenticationPrompt?
    ): SensitiveInfoGetRequest {
      return SensitiveInfoGetRequest(key, includeValue, service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt)
    }
  }
}
