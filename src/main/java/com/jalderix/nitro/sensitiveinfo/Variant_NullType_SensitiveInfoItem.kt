/*
 * getItem returns First(NullType) when no entry exists for the key and Second holding the item
 * otherwise.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.NullType

/**
 * Either null (no such item) or the item.
 */
@DoNotStrip
@Keep
sealed class Variant_NullType_SensitiveInfoItem {
  data class First(val value: NullType) : Variant_NullType_SensitiveInfoItem()
  data class Second(val value: SensitiveInfoItem) : Variant_NullType_SensitiveInfoItem()
}
