/*
 * Drives the secure-storage hybrid object end to end on Robolectric. Before each test, an
 * in-memory keystore provider is installed and the main activity is started, and only then is the
 * registry asked for the object. The test calls the object's methods as JavaScript would. Results
 * arrive through the Nitro Promise, so the helpers idle the main looper before reading an outcome.
 * The tests cover storage per service, key rotation and the versions it reports, and biometric
 * prompts with the security levels that the device shadows advertise.
 */
package com.jalderix.nitro.sensitiveinfo

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import com.garverel.MainActivity
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.core.Promise
import keystore.AndroidKeyStoreProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import java.security.Security

/** Secure storage through the hybrid object that the started app's registry makes for JavaScript. */
@RunWith(RobolectricTestRunner::class)
class HybridSensitiveInfoTest {
  private val app = RuntimeEnvironment.getApplication()
  private lateinit var storage: HybridSensitiveInfoSpec

  @Before
  fun startApp() {
    // The provider is removed before it is added because Security.addProvider does nothing when a
    // provider with that name is already installed.
    Security.removeProvider(AndroidKeyStoreProvider.NAME)
    Security.addProvider(AndroidKeyStoreProvider())
    // setup() takes the activity through create, start and resume before the registry is asked for
    // the object.
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // An unregistered name throws IllegalArgumentException from the registry, and a different type
    // fails the cast.
    storage = HybridObjectRegistry.createHybridObject("SensitiveInfo") as HybridSensitiveInfoSpec
  }

  @After
  fun removeKeystore() {
    // Only the provider is removed here, and its keys stay in memory for the next test because the
    // stub keeps them in a static map.
    Security.removeProvider(AndroidKeyStoreProvider.NAME)
  }

  /**
   * The getter runs on each use, so it extracts the shadow of whatever BiometricManager service is
   * current at that moment.
   */
  private val biometrics: ShadowBiometricManager
    get() = Shadow.extract(app.getSystemService(BiometricManager::class.java))

  /**
   * Idling the looper lets queued work settle the promise first. A settled promise calls the
   * attached callback at once, so null means the promise is still pending.
   */
  private fun <T> Promise<T>.result(): Result<T>? {
    shadowOf(Looper.getMainLooper()).idle()
    var result: Result<T>? = null
    then { result = Result.success(it) }.catch { result = Result.failure(it) }
    return result
  }

  /**
   * Throws on a pending promise through the !! on null, and rethrows the error of a rejected one.
   */
  private fun <T> Promise<T>.value(): T = result()!!.getOrThrow()

  private fun set(key: String, value: String, accessControl: AccessControl? = null) =
    storage.setItem(SensitiveInfoSetRequest(key, value, "mail", null, null, accessControl, null)).value().metadata

  private fun get(key: String, prompt: AuthenticationPrompt? = null) =
    storage.getItem(SensitiveInfoGetRequest(key, null, "mail", null, null, null, prompt))

  /**
   * A missing key resolves to the First, null side of the variant, so this cast then fails.
   */
  private fun read(key: String) = (get(key).value() as Variant_NullType_SensitiveInfoItem.Second).value

  private val mail = SensitiveInfoOptions("mail", null, null, null, null)

  @Test
  fun itemsAreStoredSealedPerServiceAndReadBack() {
    val metadata = set("token", "s3cret-value")
    // The timestamp is copied from the result, so only the level, backend, access control, key
    // version 1.0 and the null last field are checked.
    assertEquals(StorageMetadata(SecurityLevel.SOFTWARE, StorageBackend.ANDROIDKEYSTORE, AccessControl.NONE,
      metadata.timestamp, 1.0, null), metadata)
    assertEquals("s3cret-value", read("token").value)
    // Joins every raw value in the service's preferences file to show that the plain text is not
    // stored there.
    val stored = app.getSharedPreferences("SensitiveInfo.mail", Context.MODE_PRIVATE).all.values.joinToString()
    assertFalse(stored.contains("s3cret"))

    set("other", "two")
    assertEquals(Variant_NullType_SensitiveInfoItem.First(NullType), get("missing").value())
    assertTrue(storage.hasItem(SensitiveInfoHasRequest("token", "mail", null, null, null, null)).value())
    // With no service named, the item stored under "mail" is not found.
    assertFalse(storage.hasItem(SensitiveInfoHasRequest("token", null, null, null, null, null)).value())
    // With the values flag null, the listed items carry their keys but null values. Passing true
    // adds the decrypted values.
    val listed = storage.getAllItems(SensitiveInfoEnumerateRequest(null, "mail", null, null, null, null)).value()
    assertEquals(setOf("token" to null, "other" to null), listed.map { it.key to it.value }.toSet())
    val withValues = storage.getAllItems(SensitiveInfoEnumerateRequest(true, "mail", null, null, null, null)).value()
    assertEquals(setOf("s3cret-value", "two"), withValues.map { it.value }.toSet())
    assertTrue(storage.deleteItem(SensitiveInfoDeleteRequest("other", "mail", null, null, null, null)).value())
    // A second delete of the same key reports false.
    assertFalse(storage.deleteItem(SensitiveInfoDeleteRequest("other", "mail", null, null, null, null)).value())
    storage.clearService(mail).value()
    assertFalse(storage.hasItem(SensitiveInfoHasRequest("token", "mail", null, null, null, null)).value())
  }

  @Test
  fun rotatedKeysKeepEveryItemReadable() {
    set("a", "1")
    set("b", "2")
    val lazy = storage.rotateKeys(RotateKeysRequest(false, "mail", null, null, null, null)).value()
    // The lazy rotation moves the version from 1.0 to 2.0 and reports 0.0 in its last field. Item
    // "a" keeps version 1.0, while the new item "c" gets 2.0.
    assertEquals(RotationResult(1.0, 2.0, 0.0), lazy)
    assertEquals(2.0, storage.getKeyVersion(mail).value(), 0.0)
    assertEquals(1.0, read("a").metadata.keyVersion)
    assertEquals(2.0, set("c", "3").keyVersion)
    val eager = storage.rotateKeys(RotateKeysRequest(true, "mail", null, null, null, null)).value()
    // The eager rotation goes from 2.0 to 3.0 and reports 3.0, matching the three items, which all
    // then read back at version 3.0.
    assertEquals(RotationResult(2.0, 3.0, 3.0), eager)
    for ((key, value) in listOf("a" to "1", "b" to "2", "c" to "3")) {
      assertEquals(value, read(key).value)
      assertEquals(3.0, read(key).metadata.keyVersion)
    }
  }

  @Test
  fun biometricItemsNeedTheUserAndLevelsFollowTheDevice() {
    assertEquals(SecurityLevel.BIOMETRY, set("pin", "1234", AccessControl.BIOMETRYANY).securityLevel)
    val granted = get("pin", AuthenticationPrompt("Unlock mail", null, null, "Not now"))
    // The result is null here because the promise stays pending while the prompt waits for the
    // user.
    assertNull(granted.result())
    assertEquals("Unlock mail", ShadowBiometricPrompt.getCurrentPrompt()!!.title)
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    assertEquals("1234", ((granted.value() as Variant_NullType_SensitiveInfoItem.Second).value.value))
    // A read with no prompt options still opens a session, and cancelling that session rejects the
    // promise.
    val canceled = get("pin")
    ShadowBiometricPrompt.cancelCurrentSession()
    assertTrue(canceled.result()!!.isFailure)

    biometrics.setCanAuthenticate(true)
    shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE, true)
    // The shadows now report biometrics, a secure device and StrongBox hardware, and the
    // availability report reflects them.
    assertEquals(SecurityAvailability(false, true, true, BiometryStatus.AVAILABLE, true),
      storage.getSupportedSecurityLevels().value())
    // With StrongBox reported, an item with no access control is stored at the STRONGBOX level,
    // whereas the first test got SOFTWARE.
    assertEquals(SecurityLevel.STRONGBOX, set("plain", "x").securityLevel)
    biometrics.setCanAuthenticate(false)
    // The biometry flag follows the shadow on each call rather than being cached.
    assertFalse(storage.getSupportedSecurityLevels().value().biometry)
  }
}
