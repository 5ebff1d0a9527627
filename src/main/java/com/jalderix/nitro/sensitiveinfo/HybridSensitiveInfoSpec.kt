/*
 * Declares the asynchronous storage contract that a Kotlin subclass must fulfil: set, read, test
 * for, delete and list items, clear a service, report supported security levels, and read or
 * rotate key versions. Every operation returns a Promise, not a direct value. The spec links
 * itself to its native counterpart by creating a CxxPart that wraps this object, and that part
 * gets its hybrid data from an external initHybrid.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * A Nitro HybridObject for SensitiveInfo.
 * Implement this abstract class to create Kotlin-based instances of SensitiveInfo.
 */
@DoNotStrip
@Keep
abstract class HybridSensitiveInfoSpec: HybridObject() {
  override fun toString(): String {
    return "[HybridObject SensitiveInfo]"
  }

  /**
   * Passes this instance to a new CxxPart, so the native side is bound to this exact object.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun setItem(request: SensitiveInfoSetRequest): Promise<MutationResult>

  @DoNotStrip
  @Keep
  abstract fun getItem(request: SensitiveInfoGetRequest): Promise<Variant_NullType_SensitiveInfoItem>

  @DoNotStrip
  @Keep
  abstract fun hasItem(request: SensitiveInfoHasRequest): Promise<Boolean>

  @DoNotStrip
  @Keep
  abstract fun deleteItem(request: SensitiveInfoDeleteRequest): Promise<Boolean>

  @DoNotStrip
  @Keep
  abstract fun getAllItems(request: SensitiveInfoEnumerateRequest): Promise<Array<SensitiveInfoItem>>

  @DoNotStrip
  @Keep
  abstract fun clearService(options: SensitiveInfoOptions): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun getSupportedSecurityLevels(): Promise<SecurityAvailability>

  @DoNotStrip
  @Keep
  abstract fun getKeyVersion(options: SensitiveInfoOptions): Promise<Double>

  @DoNotStrip
  @Keep
  abstract fun rotateKeys(request: RotateKeysRequest): Promise<RotationResult>

  companion object {
    protected const val TAG = "HybridSensitiveInfoSpec"
  }

  protected open class CxxPart(javaPart: HybridSensitiveInfoSpec): HybridObject.CxxPart(javaPart) {
    @DoNotStrip
    @Keep
    external override fun initHybrid(): HybridData
  }
}
