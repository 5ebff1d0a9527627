/*
 * Level stored by name in each item's entry; HybridSensitiveInfo's levelFor never returns
 * SECUREENCLAVE.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class SecurityLevel(val value: Int) {
  SECUREENCLAVE(0),
  STRONGBOX(1),
  BIOMETRY(2),
  DEVICECREDENTIAL(3),
  SOFTWARE(4);

  companion object
}
