/*
 * Keeps several signed-in Supabase accounts on the device so the app can switch between them.
 * Account metadata is one JSON list in a plain preferences file, next to the active user id. Each
 * account's UserSession is serialized to JSON, encrypted with AES-GCM under an Android Keystore
 * key, and stored in a second preferences file under "session_<userId>". captureCurrent snapshots
 * the client's current session, switchTo decrypts a saved one and imports it into the client, and
 * the other methods edit or drop stored entries. Every metadata write decodes the whole list,
 * changes it and writes the full list back.
 */
package com.fenletix.android.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.user.UserSession
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class AccountSessionStore(
    context: Context,
) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("fenletix.multiAccount.metadata.v1", Context.MODE_PRIVATE)
    private val securePrefs = appContext.getSharedPreferences("fenletix.multiAccount.sessions.v1", Context.MODE_PRIVATE)
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = true
    }
    private val alias = "fenletix_multi_account_session_v1"

    /**
     * Most recently used account comes first.
     */
    fun accounts(): List<FenletixStoredAccount> = decodeAccounts().sortedByDescending { it.lastUsedAt }

    fun activeAccountId(): String? = prefs.getString("active_user_id", null)

    suspend fun captureCurrent(profile: FenletixProfile? = null, makeActive: Boolean = true) {
        // With no current session or user, the call returns and nothing is saved.
        val session = FenletixSupabase.client.auth.currentSessionOrNull() ?: return
        val user = FenletixSupabase.client.auth.currentUserOrNull() ?: return
        val userId = user.id
        val now = System.currentTimeMillis()
        val previous = decodeAccounts().firstOrNull { it.id == userId }
        // Profile values win, then the stored record; isVerified falls back to false. If
        // makeActive is false, an already known account keeps its old lastUsedAt, so its place in
        // accounts() does not move. A new account always gets now.
        val account = FenletixStoredAccount(
            id = userId,
            email = user.email ?: previous?.email,
            username = profile?.username ?: previous?.username,
            displayName = profile?.displayName ?: previous?.displayName,
            avatarPath = profile?.avatarPath ?: previous?.avatarPath,
            isVerified = profile?.isVerified ?: previous?.isVerified ?: false,
            addedAt = previous?.addedAt ?: now,
            lastUsedAt = if (makeActive || previous == null) now else previous.lastUsedAt,
        )
        // Dropping any entry with the same id before appending keeps ids unique. Position in the
        // list does not matter, because accounts() sorts.
        saveAccounts(decodeAccounts().filterNot { it.id == userId } + account)
        securePrefs.edit()
            .putString("session_$userId", encrypt(json.encodeToString(UserSession.serializer(), session)))
            .apply()
        // With makeActive false, the session is saved but the active account stays as it was.
        if (makeActive) prefs.edit().putString("active_user_id", userId).apply()
    }

    suspend fun switchTo(userId: String) {
        val encrypted = securePrefs.getString("session_$userId", null)
            ?: throw IllegalStateException("MISSING_SAVED_SESSION")
        // A missing entry, a decryption failure or bad JSON throws before importSession, so
        // metadata and the active id are left untouched.
        val session = json.decodeFromString(UserSession.serializer(), decrypt(encrypted))
        FenletixSupabase.client.auth.importSession(session)
        val now = System.currentTimeMillis()
        // Runs only after the import succeeded.
        saveAccounts(decodeAccounts().map { if (it.id == userId) it.copy(lastUsedAt = now) else it })
        prefs.edit().putString("active_user_id", userId).apply()
    }

    fun updatePresentation(profile: FenletixProfile) {
        saveAccounts(
            decodeAccounts().map { account ->
                if (account.id == profile.id) {
                    // Unlike captureCurrent, null profile fields overwrite stored values here.
                    // Email and timestamps are kept, and an unknown profile id changes nothing.
                    account.copy(
                        username = profile.username,
                        displayName = profile.displayName,
                        avatarPath = profile.avatarPath,
                        isVerified = profile.isVerified,
                    )
                } else {
                    account
                }
            },
        )
    }

    fun remove(userId: String) {
        securePrefs.edit().remove("session_$userId").apply()
        saveAccounts(decodeAccounts().filterNot { it.id == userId })
        // The active id is cleared only when the removed account was the active one.
        if (activeAccountId() == userId) prefs.edit().remove("active_user_id").apply()
    }

    fun clearAll() {
        // The Keystore key is not deleted; later encryptions reuse it.
        securePrefs.edit().clear().apply()
        prefs.edit().clear().apply()
    }

    private fun decodeAccounts(): List<FenletixStoredAccount> =
        runCatching {
            // This return leaves decodeAccounts itself. Corrupt JSON is caught and also gives an
            // empty list, which the next save then writes over the stored list.
            val raw = prefs.getString("accounts", null) ?: return emptyList()
            json.decodeFromString(ListSerializer(FenletixStoredAccount.serializer()), raw)
        }.getOrDefault(emptyList())

    private fun saveAccounts(accounts: List<FenletixStoredAccount>) {
        prefs.edit()
            .putString("accounts", json.encodeToString(ListSerializer(FenletixStoredAccount.serializer()), accounts))
            .apply()
    }

    /**
     * Creates the 256-bit AES-GCM key under alias on first use; later calls load that same key.
     */
    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }

    // Stored as "<base64 iv>.<base64 ciphertext>".
    private fun encrypt(value: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, so the cipher picks a new one on each call; that is why the IV is
        // stored next to the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        val encrypted = Base64.encodeToString(cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return "$iv.$encrypted"
    }

    private fun decrypt(value: String): String {
        // The Base64 alphabet has no '.', so splitting at the first dot cleanly separates IV and
        // ciphertext.
        val parts = value.split('.', limit = 2)
        require(parts.size == 2) { "INVALID_SAVED_SESSION" }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKey(),
            GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)),
        )
        // doFinal throws if the ciphertext or its 128-bit tag was altered or the key differs.
        return String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), Charsets.UTF_8)
    }
}
