/*
 * Lists storage backends, each tagged with a fixed integer code.
 */
package com.jalderix.nitro.sensitiveinfo

import androidx.annotation.Keep

@Keep
enum class StorageBackend(val value: Int) {
  KEYCHAIN(0),
  ANDROIDKEYSTORE(1),
  ENCRYPTEDSHAREDPREFERENCES(2);

  companion object
}
