/*
 * Wraps the storage metadata that setItem resolves with, and bases equality and hashing only on
 * that metadata.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents an MutationResult.
 * C++ equivalent of type: { metadata: StorageMetadata }
 */
@DoNotStrip
@Keep
data class MutationResult(
  val metadata: StorageMetadata
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MutationResult) return false
    return Objects.deepEquals(metadata, other.metadata)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(metadata).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    /**
     * Private static builder kept by the strip annotations; it wraps the given metadata unchanged
     * in a new result.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(metadata: StorageMetadata): MutationResult {
      return MutationResult(metadata)
    }
  }
}
