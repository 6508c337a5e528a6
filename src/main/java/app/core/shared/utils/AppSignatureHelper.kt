/*
 * Builds the hash from the package name and the first signing certificate: SHA-256 of "package
 * signature", then the first 9 bytes, then Base64 without padding or wrapping. That gives 12
 * characters, which are cut to 11. The value is recomputed on every read.
 */
package app.core.shared.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

/** The app's hash, which ends an SMS for the SMS Retriever ("" when unsigned). */
class AppSignatureHelper(private val context: Context) {
    @Suppress("DEPRECATION")
    val appSignature: String
        get() = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures?.firstOrNull()?.let {
            val hash = MessageDigest.getInstance("SHA-256").digest("${context.packageName} ${it.toCharsString()}".toByteArray())
            Base64.encodeToString(hash.copyOf(9), Base64.NO_PADDING or Base64.NO_WRAP).take(11)
        } ?: ""
}
