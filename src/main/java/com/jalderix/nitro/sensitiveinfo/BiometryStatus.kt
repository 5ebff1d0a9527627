/*
 * Enumerates biometry availability states, each carrying a fixed integer from 0 to 4.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class BiometryStatus(val value: Int) {
  AVAILABLE(0),
  NOTENROLLED(1),
  NOTAVAILABLE(2),
  LOCKEDOUT(3),
  UNKNOWN(4);

  companion object
}
