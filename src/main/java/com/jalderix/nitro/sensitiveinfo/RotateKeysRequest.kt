/*
 * Describes a key-rotation request passed to rotateKeys. Every field is nullable, so a caller may
 * leave any option unset. Equality and hashing cover all six fields, and the nested prompt is
 * compared through its own equals.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents an RotateKeysRequest.
 * C++ equivalent of type: { reEncryptEagerly?: boolean; service?: string; iosSynchronizable?: boolean; keychainGroup?: string; accessControl?: AccessControl; authenticationPrompt?: AuthenticationPrompt }
 */
@DoNotStrip
@Keep
data class RotateKeysRequest(
  val reEncryptEagerly: Boolean?,
  val service: String?,
  val iosSynchronizable: Boolean?,
  val keychainGroup: String?,
  val accessControl: AccessControl?,
  val authenticationPrompt: AuthenticationPrompt?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RotateKeysRequest) return false
    // deepEquals is true for two nulls and false for a null against a value, so an unset option
    // matches only another unset option.
    return Objects.deepEquals(reEncryptEagerly, other.reEncryptEagerly) &&
      Objects.deepEquals(service, other.service) &&
      Objects.deepEquals(iosSynchronizable, other.iosSynchronizable) &&
      Objects.deepEquals(keychainGroup, other.keychainGroup) &&
      Objects.deepEquals(accessControl, other.accessControl) &&
      Objects.deepEquals(authenticationPrompt, other.authenticationPrompt)
  }

  override fun hashCode(): Int {
    // Builds a six-element array in field order and hashes its contents, which matches the fields
    // that equals compares.
    return arrayOf<Any?>(reEncryptEagerly, service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    /**
     * Private static builder that passes its arguments to the constructor in the same order.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(reEncryptEagerly: Boolean?, service: String?, iosSynchronizable: Boolean?, keychainGroup: String?, accessControl: AccessControl?, authenticationPrompt: AuthenticationPrompt?): RotateKeysRequest {
      return RotateKeysRequest(reEncryptEagerly, service, iosSynchronizable, keychainGroup, accessControl, authenticationPrompt)
    }
  }
}
