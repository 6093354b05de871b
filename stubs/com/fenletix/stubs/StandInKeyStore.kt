// Stand-in for Android's AndroidKeyStore provider, which Robolectric lacks: an in-memory key store
// with the AES key generator that AccountSessionStore asks for. Keys live as long as the provider.
package com.fenletix.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class StandInKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for AndroidKeyStore") {
    val storedKeys = mutableMapOf<String, Key>()

    init {
        put("KeyStore.AndroidKeyStore", StandInKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", StandInAesKeyGenerator::class.java.name)
    }

    companion object {
        /** Installs a fresh provider, replacing any earlier one. */
        fun install() {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(StandInKeyStoreProvider())
        }

        val keys: MutableMap<String, Key>
            get() = (Security.getProvider("AndroidKeyStore") as StandInKeyStoreProvider).storedKeys
    }
}

class StandInKeyStoreSpi : KeyStoreSpi() {
    private val keys get() = StandInKeyStoreProvider.keys
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    /**
     * Gives the time of the call, not when the key was made as AndroidKeyStore does.
     */
    override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String) = alias in keys
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = alias in keys
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
}

/** Makes an AES key of the spec's size and keeps it in the store under the spec's alias. */
class StandInAesKeyGenerator : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null
    private var random = SecureRandom()

    override fun engineInit(random: SecureRandom) = Unit
    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
        spec = params as KeyGenParameterSpec
        random?.let { this.random = it }
    }
    override fun engineInit(keysize: Int, random: SecureRandom) = Unit

    override fun engineGenerateKey(): SecretKey {
        val spec = checkNotNull(spec) { "KeyGenParameterSpec required" }
        // Without a key size in the spec this gives 256 bits, while AndroidKeyStore's AES default
        // is 128.
        val bytes = ByteArray(spec.keySize.takeIf { it > 0 }?.div(8) ?: 32).also(random::nextBytes)
        // This is a plain SecretKeySpec, so getEncoded returns the bytes and the spec's purposes
        // go unenforced, unlike AndroidKeyStore keys, which keep their material hidden.
        return SecretKeySpec(bytes, "AES").also { StandInKeyStoreProvider.keys[spec.keystoreAlias] = it }
    }
}
