/*
 * Enumerates access-control modes, each carrying a fixed integer from 0 to 4 in its value
 * property.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class AccessControl(val value: Int) {
  SECUREENCLAVEBIOMETRY(0),
  BIOMETRYCURRENTSET(1),
  BIOMETRYANY(2),
  DEVICEPASSCODE(3),
  NONE(4);

  companion object
}
