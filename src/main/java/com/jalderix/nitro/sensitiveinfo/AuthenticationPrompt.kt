/*
 * Holds the text for an authentication prompt: a required title plus an optional subtitle,
 * description and cancel label, with value equality across all four fields.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents an AuthenticationPrompt.
 * C++ equivalent of type: { title: string; subtitle?: string; description?: string; cancel?: string }
 */
@DoNotStrip
@Keep
data class AuthenticationPrompt(
  val title: String,
  val subtitle: String?,
  val description: String?,
  val cancel: String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AuthenticationPrompt) return false
    return Objects.deepEquals(title, other.title) &&
      Objects.deepEquals(subtitle, other.subtitle) &&
      Objects.deepEquals(description, other.description) &&
      Objects.deepEquals(cancel, other.cancel)
  }

  /**
   * Hashes the same four fields that equals compares, in the same order, so equal prompts always
   * give equal hash codes.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(title, subtitle, description, cancel).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    /**
     * Private static builder that the strip annotations keep, so its name survives shrinking; it
     * passes its arguments straight to the constructor.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(title: String, subtitle: String?, description: String?, cancel: String?): AuthenticationPrompt {
      return AuthenticationPrompt(title, subtitle, description, cancel)
    }
  }
}
