package com.fenletix.android.data

import android.util.Base64
import java.math.BigInteger
import java.security.interfaces.ECPublicKey

fun String.removePrefixCaseInsensitive(prefix: String): String =
    if (startsWith(prefix, ignoreCase = true)) substring(prefix.length) else this

fun ECPublicKey.toJwk(): Map<String, String> {
    val x = w.affineX.toFixed(32)
    val y = w.affineY.toFixed(32)
    return mapOf(
        "kty" to "EC",
        "crv" to "P-256",
        "x" to base64Url(x),
        "y" to base64Url(y),
    )
}

private fun BigInteger.toFixed(size: Int): ByteArray {
    // toByteArray may add a leading sign byte, so a 33-byte result keeps its last 32 bytes;
    // shorter values are left-padded with zeros to exactly size.
    val value = toByteArray().let { if (it.size > size) it.copyOfRange(it.size - size, it.size) else it }
    return ByteArray(size - value.size) + value
}

/**
 * Flags 11 are URL_SAFE | NO_WRAP | NO_PADDING (8 + 2 + 1), as JWK coordinates require.
 */
fun base64Url(data: ByteArray): String = Base64.encodeToString(data, 11)

// Converts a DER-encoded ECDSA signature into the fixed-size r || s form.
fun derToP1363(der: ByteArray, size: Int): ByteArray {
    require(der[0].toInt().and(0xff) == 0x30)
    val seq = readLen(der, 1)
    var pos = 1 + seq.second
    require(der[pos].toInt().and(0xff) == 0x02)
    val r = readLen(der, pos + 1)
    val rBytes = der.copyOfRange(pos + 1 + r.second, pos + 1 + r.second + r.first)
    pos = pos + 1 + r.second + r.first
    require(der[pos].toInt().and(0xff) == 0x02)
    val s = readLen(der, pos + 1)
    val sBytes = der.copyOfRange(pos + 1 + s.second, pos + 1 + s.second + s.first)
    return rBytes.normalizeInt(size) + sBytes.normalizeInt(size)
}

/**
 * Returns (content length, bytes the length field used). For example, 0x81 0x90 gives (144, 2).
 */
private fun readLen(data: ByteArray, index: Int): Pair<Int, Int> {
    val first = data[index].toInt().and(0xff)
    if (first < 0x80) return first to 1
    val count = first.and(0x7f)
    var len = 0
    repeat(count) { len = len shl 8 or data[index + 1 + it].toInt().and(0xff) }
    return len to count + 1
}

private fun ByteArray.normalizeInt(size: Int): ByteArray {
    // DER adds a 0x00 byte when the high bit is set, so a 33-byte r fits back into 32.
    val clean = dropWhile { it.toInt() == 0 }.toByteArray()
    require(clean.size <= size)
    return ByteArray(size - clean.size) + clean
}
