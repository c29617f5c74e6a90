package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import java.security.SecureRandom

/** Diagnostic event logging, and the photo list helpers the detail screen's logging leans on. */
object Analytics {
    private val random = SecureRandom()
    private const val ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /** Logs [event] with its fields as "key=value" pairs. */
    @JvmStatic
    fun track(event: String, vararg fields: Pair<String, Any?>) {
        AppLogger.log(LogCategory.INFO, event, fields.joinToString(" ") { (key, value) -> "$key=$value" })
    }

    @JvmStatic
    fun record(event: String, vararg fields: Pair<String, Any?>) = track(event, *fields)

    @JvmStatic
    fun logEvent(event: String, vararg fields: Pair<String, Any?>) = track(event, *fields)

    /** Host and path of a URL without its query, short enough for a log line. */
    @JvmStatic
    fun summarizeUrl(url: String?): String {
        if (url.isNullOrBlank()) return "null"
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return url.substringBefore('?').take(96)
        val summary = listOfNotNull(uri.scheme?.let { "$it://" }, uri.host, uri.path).joinToString("")
        return summary.ifEmpty { url.substringBefore('?') }.take(96)
    }

    /** [primary] in its order, followed by the photos of [extra] whose ids it lacks. */
    @JvmStatic
    fun mergePhotos(primary: List<Photo>, extra: List<Photo>): List<Photo> {
        val ids = primary.mapTo(HashSet()) { it.id }
        return primary + extra.filter { ids.add(it.id) }
    }

    /** The photos the roll's screen has loaded for [rollId], returned lab scans included. */
    @JvmStatic
    fun rollPhotos(activity: NativePhotoDetailActivity, rollId: String): List<Photo> =
        activity.viewModel().rollCache[rollId].orEmpty()

    /** A random alphanumeric string of [length] characters. */
    @JvmStatic
    fun randomString(length: Int): String =
        buildString(length) { repeat(length) { append(ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)]) } }

    /** Whether any of the wallet [packages] is installed. */
    @JvmStatic
    fun hasAlipay(request: Any?, context: Context, packages: List<*>, includeDisabled: Boolean): Boolean =
        packages.any { name ->
            runCatching {
                val info = context.packageManager.getApplicationInfo(name.toString(), PackageManager.GET_META_DATA)
                includeDisabled || info.enabled
            }.getOrDefault(false)
        }

    @JvmStatic
    fun deviceFingerprint(request: Any?, context: Context?): String =
        throw UnsupportedOperationException("library-internal: Alipay device fingerprint")

    @JvmStatic
    fun linkState(token: String?): Any =
        throw UnsupportedOperationException("library-internal: Alipay link state")
}
