/*
 * Stores secrets per service: each item is a JSON entry in that service's preferences file holding
 * Base64 of the IV and AES-GCM ciphertext, the sealing key version, a security level, an access
 * control and a timestamp. Keys are 256-bit Android keystore keys, one alias per service and
 * version, with each service's current version in a shared versions file, so rotation adds a key
 * while old entries still name theirs. Reads returning values pass through authenticated, which
 * prompts when an access control is not NONE. Each public method answers with a nitro Promise.
 */
package com.jalderix.nitro.sensitiveinfo

import android.app.KeyguardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricManager.Authenticators
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.core.Promise
import org.json.JSONObject
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Items live per service in private SharedPreferences, each value sealed with AES-GCM under an
 * Android Keystore key whose alias names the service and the key version. Items stored with an
 * access control other than NONE give their value only after a BiometricPrompt succeeds.
 */
class HybridSensitiveInfo(private val context: Context) : HybridSensitiveInfoSpec() {
  private val keyStore: KeyStore by lazy { KeyStore.getInstance(KEYSTORE).apply { load(null) } }
  private val versions: SharedPreferences
    get() = context.getSharedPreferences(VERSIONS_PREFS, Context.MODE_PRIVATE)
  /**
   * Read on each use; decides StrongBox backing for new keys and whether NONE items are labeled
   * STRONGBOX or SOFTWARE.
   */
  private val strongBox: Boolean
    get() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)

  override fun setItem(request: SensitiveInfoSetRequest): Promise<MutationResult> = run {
    val service = serviceOf(request.service)
    val accessControl = request.accessControl ?: AccessControl.NONE
    MutationResult(write(service, request.key, request.value, levelFor(accessControl), accessControl,
      System.currentTimeMillis().toDouble()))
  }

  override fun getItem(request: SensitiveInfoGetRequest): Promise<Variant_NullType_SensitiveInfoItem> {
    val service = serviceOf(request.service)
    val entry = items(service).getString(request.key, null)?.let(::JSONObject)
    // Only an explicit false skips the value; null is treated as true, so the value is decrypted,
    // behind a prompt when the stored access control is not NONE.
    if (entry == null || request.includeValue == false) {
      // A missing entry gives First(NullType); metadata-only reads never prompt.
      return run { entry?.let { Variant_NullType_SensitiveInfoItem.Second(item(service, request.key, it, false)) }
        ?: Variant_NullType_SensitiveInfoItem.First(NullType) }
    }
    return authenticated(listOf(accessOf(entry)), request.authenticationPrompt) {
      Variant_NullType_SensitiveInfoItem.Second(item(service, request.key, entry, true))
    }
  }

  override fun hasItem(request: SensitiveInfoHasRequest): Promise<Boolean> = run {
    items(serviceOf(request.service)).contains(request.key)
  }

  override fun deleteItem(request: SensitiveInfoDeleteRequest): Promise<Boolean> = run {
    val prefs = items(serviceOf(request.service))
    // Resolves whether the key existed and removes it only then, with no prompt.
    prefs.contains(request.key).also { if (it) prefs.edit().remove(request.key).apply() }
  }

  override fun getAllItems(request: SensitiveInfoEnumerateRequest): Promise<Array<SensitiveInfoItem>> {
    val service = serviceOf(request.service)
    // Unlike getItem, null here means no values: only an explicit true includes them.
    val withValues = request.includeValues == true
    val entries = items(service).all.mapValues { JSONObject(it.value as String) }
    // Without values no prompt is shown; with values one prompt covers the whole list, its kind
    // set by the first entry whose access control is not NONE.
    return authenticated(if (withValues) entries.values.map(::accessOf) else emptyList(), request.authenticationPrompt) {
      entries.map { (key, entry) -> item(service, key, entry, withValues) }.toTypedArray()
    }
  }

  override fun clearService(options: SensitiveInfoOptions): Promise<Unit> = run {
    val service = serviceOf(options.service)
    items(service).edit().clear().apply()
    // Deletes each alias up to the current version, e.g. v1 to v3 after two rotations; removing
    // the service's version makes its next key version 1 again.
    for (version in 1..currentVersion(service)) {
      keyStore.deleteEntry(alias(service, version))
    }
    versions.edit().remove(service).apply()
  }

  override fun getSupportedSecurityLevels(): Promise<SecurityAvailability> = run {
    val biometryStatus = when (context.getSystemService(BiometricManager::class.java)?.canAuthenticate(Authenticators.BIOMETRIC_WEAK)) {
      BiometricManager.BIOMETRIC_SUCCESS -> BiometryStatus.AVAILABLE
      BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometryStatus.NOTENROLLED
      BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> BiometryStatus.NOTAVAILABLE
      else -> BiometryStatus.UNKNOWN
    }
    // secureEnclave is always false; deviceCredential needs a KeyguardManager reporting a secured
    // device.
    SecurityAvailability(false, strongBox, biometryStatus == BiometryStatus.AVAILABLE, biometryStatus,
      context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true)
  }

  override fun getKeyVersion(options: SensitiveInfoOptions): Promise<Double> = run {
    currentVersion(serviceOf(options.service)).toDouble()
  }

  override fun rotateKeys(request: RotateKeysRequest): Promise<RotationResult> = run {
    val service = serviceOf(request.service)
    val previous = currentVersion(service)
    // The new key is made before the version moves, so if creation throws the stored version stays
    // as it was.
    key(service, previous + 1)
    // apply updates the in-memory preferences at once, so write below already seals under the new
    // version.
    versions.edit().putInt(service, previous + 1).apply()
    var reEncrypted = 0
    // Without eager re-encryption entries keep their version and still decrypt, since older keys
    // stay in the keystore until clearService removes them.
    if (request.reEncryptEagerly == true) {
      for ((key, stored) in items(service).all) {
        val entry = JSONObject(stored as String)
        // Each entry is opened with the key it names and resealed under the new version, keeping
        // level, access control and timestamp; e.g. previous 1 with three items gives
        // RotationResult(1, 2, 3).
        write(service, key, valueOf(service, entry), SecurityLevel.valueOf(entry.getString(LEVEL)), accessOf(entry),
          entry.getDouble(TIME))
        reEncrypted++
      }
    }
    RotationResult(previous.toDouble(), (previous + 1).toDouble(), reEncrypted.toDouble())
  }

  /**
   * A null service means the app's package name, so callers passing none share one namespace.
   */
  private fun serviceOf(service: String?) = service ?: context.packageName

  /**
   * One preferences file per service, e.g. notes uses SensitiveInfo.notes.
   */
  private fun items(service: String) = context.getSharedPreferences(ITEMS_PREFS + service, Context.MODE_PRIVATE)

  /**
   * A service absent from the versions file, never rotated or just cleared, is at version 1.
   */
  private fun currentVersion(service: String) = versions.getInt(service, 1)

  private fun alias(service: String, version: Int) = "$service.v$version"

  /**
   * The level only labels the entry; what guards reading is the access control, through
   * authenticated.
   */
  private fun levelFor(accessControl: AccessControl) = when (accessControl) {
    AccessControl.SECUREENCLAVEBIOMETRY, AccessControl.BIOMETRYCURRENTSET, AccessControl.BIOMETRYANY -> SecurityLevel.BIOMETRY
    AccessControl.DEVICEPASSCODE -> SecurityLevel.DEVICECREDENTIAL
    AccessControl.NONE -> if (strongBox) SecurityLevel.STRONGBOX else SecurityLevel.SOFTWARE
  }

  private fun accessOf(entry: JSONObject) = AccessControl.valueOf(entry.getString(ACCESS))

  /** The service's key of that version, made in the keystore on first use. */
  private fun key(service: String, version: Int): SecretKey {
    (keyStore.getKey(alias(service, version), null) as SecretKey?)?.let { return it }
    // Generated inside the keystore: AES-256 for GCM without padding, matching TRANSFORMATION.
    val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
    generator.init(KeyGenParameterSpec.Builder(alias(service, version), KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
      .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
      .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
      .setKeySize(256)
      .setIsStrongBoxBacked(strongBox)
      .build())
    return generator.generateKey()
  }

  /** Seals the value under the service's current key; the stored entry keeps iv and ciphertext. */
  private fun write(service: String, key: String, value: String, level: SecurityLevel, accessControl: AccessControl,
      timestamp: Double): StorageMetadata {
    val version = currentVersion(service)
    val cipher = Cipher.getInstance(TRANSFORMATION)
    // No IV is passed: the keystore picks a fresh random one per encryption, read back through
    // cipher.iv.
    cipher.init(Cipher.ENCRYPT_MODE, key(service, version))
    // Layout is IV then ciphertext with GCM's 16-byte tag: a 5-byte value gives 12 + 5 + 16 = 33
    // bytes, 44 Base64 characters.
    val sealed = Base64.encodeToString(cipher.iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    val entry = JSONObject().put(DATA, sealed).put(VERSION, version).put(LEVEL, level.name)
      .put(ACCESS, accessControl.name).put(TIME, timestamp)
    items(service).edit().putString(key, entry.toString()).apply()
    return metadataOf(entry)
  }

  private fun valueOf(service: String, entry: JSONObject): String {
    val sealed = Base64.decode(entry.getString(DATA), Base64.NO_WRAP)
    val cipher = Cipher.getInstance(TRANSFORMATION)
    // The first IV_SIZE bytes are the IV; the key is the entry's recorded version, not the current
    // one.
    cipher.init(Cipher.DECRYPT_MODE, key(service, entry.getInt(VERSION)), GCMParameterSpec(TAG_BITS, sealed, 0, IV_SIZE))
    // A wrong key or altered data fails the GCM tag check, and doFinal throws instead of
    // returning.
    return String(cipher.doFinal(sealed, IV_SIZE, sealed.size - IV_SIZE))
  }

  private fun metadataOf(entry: JSONObject) = StorageMetadata(SecurityLevel.valueOf(entry.getString(LEVEL)),
    StorageBackend.ANDROIDKEYSTORE, accessOf(entry), entry.getDouble(TIME), entry.getInt(VERSION).toDouble(), null)

  private fun item(service: String, key: String, entry: JSONObject, withValue: Boolean) =
    SensitiveInfoItem(key, service, if (withValue) valueOf(service, entry) else null, metadataOf(entry))

  private fun <T> run(block: () -> T): Promise<T> = Promise<T>().also { settle(it, block) }

  private fun <T> settle(promise: Promise<T>, block: () -> T) {
    try {
      promise.resolve(block())
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  /** Runs the block at once when no access control asks for one, else after the user authenticates. */
  private fun <T> authenticated(accessControls: List<AccessControl>, prompt: AuthenticationPrompt?, block: () -> T): Promise<T> {
    // The first non-NONE access control picks the prompt; an empty or all-NONE list runs the block
    // directly.
    val required = accessControls.firstOrNull { it != AccessControl.NONE } ?: return run(block)
    val promise = Promise<T>()
    val builder = BiometricPrompt.Builder(context).setTitle(prompt?.title ?: DEFAULT_TITLE)
    prompt?.subtitle?.let { builder.setSubtitle(it) }
    prompt?.description?.let { builder.setDescription(it) }
    // Passcode items allow only the device credential, where BiometricPrompt forbids a negative
    // button, so a cancel arrives through onAuthenticationError.
    if (required == AccessControl.DEVICEPASSCODE) {
      builder.setAllowedAuthenticators(Authenticators.DEVICE_CREDENTIAL)
    } else {
      // Other kinds get a cancel button rejecting the promise; the authenticators stay at the
      // prompt's default.
      builder.setNegativeButton(prompt?.cancel ?: DEFAULT_CANCEL, context.mainExecutor) { _, _ ->
        promise.reject(SecurityException("Authentication canceled"))
      }
    }
    builder.build().authenticate(CancellationSignal(), context.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
      // The block runs only on success, on the main executor, so decryption happens there.
      override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = settle(promise, block)

      override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        promise.reject(SecurityException(errString.toString()))
      }
    })
    return promise
  }

  private companion object {
    const val KEYSTORE = "AndroidKeyStore"
    const val TRANSFORMATION = "AES/GCM/NoPadding"
    const val IV_SIZE = 12
    const val TAG_BITS = 128
    const val ITEMS_PREFS = "SensitiveInfo."
    const val VERSIONS_PREFS = "SensitiveInfoKeyVersions"
    const val DATA = "data"
    const val VERSION = "version"
    const val LEVEL = "level"
    const val ACCESS = "accessControl"
    const val TIME = "timestamp"
    const val DEFAULT_TITLE = "Authenticate"
    const val DEFAULT_CANCEL = "Cancel"
  }
}
