/*
 * Runs one of several background jobs chosen by a small number, kind. The jobs are loading
 * contact-sheet edge fonts, probing a background image's pixel size, loading a remote image,
 * showing startup or order-saved feedback, planning a history copy, paying through the Alipay SDK,
 * finding a shareable uri for a photo, building roll report items, measuring a file and reading a
 * photo's MIME type. invoke asks create for a fresh instance that carries the same kind and three
 * value slots, then runs invokeSuspend on it. invokeSuspend casts the slots to the types that kind
 * needs and hands kinds 7 and 8 to private helpers. Kind 1 uses readBounds.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.alipay.sdk.app.PayTask
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModelCatalogContactSheetStyle
import com.selrotec.data.model.Lab
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.RollReportItem
import com.selrotec.data.remote.sync.RollReportPhotoItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Suspend lambda body shared by several background tasks; [kind] selects the task and
 * [first], [second] and [third] hold the values it captured.
 */
internal class ContactSheetBackdropTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch in both create and invokeSuspend. Kinds 0 to 10 have their own branches,
     * and any other value falls to the else branch, which create rebuilds as kind 11.
     */
    val kind: Byte
    /**
     * first, second and third are untyped slots whose meaning depends on kind. For example, kind 7
     * holds a PaymentManager, an Activity and an order string, while kind 9 holds a roll list, a
     * RollRepository and a SimpleDateFormat. A slot whose type does not match its kind fails with
     * a ClassCastException when it is cast.
     */
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(text: String, context: Context, extra: Any?, continuation: Continuation<Any?>?, kind: Byte) :
        super(2, continuation) {
        // The text goes into second and the context into first, so this overload fills the slots
        // in the same layout the other constructor gets when its arguments are given as (context,
        // text, extra). create uses this overload for kinds 1 and 4, passing second and first
        // swapped back.
        this.kind = kind
        second = text
        first = context
        third = extra
    }

    /**
     * Stores the three values unchanged. The order of the arguments is the slot order that
     * invokeSuspend reads for each kind.
     */
    constructor(first: Any?, second: Any?, third: Any?, continuation: Continuation<Any?>?, kind: Byte) :
        super(2, continuation) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Kind 7: checks whether Alipay is installed only so it can be logged, then calls
     * PayTask.payV2 with the order string in third and maps the SDK's resultStatus to a PayFailed,
     * PayCancelled, PayPending or PaySuccess value.
     */
    private fun payWithAlipay(result: Result<Any?>): Any? {
        // Rethrows the failure if the coroutine was resumed with one, before any SDK work starts.
        // Every branch of invokeSuspend starts with the same guard.
        result.getOrThrow()
        val outcome: Any
        try {
            val installed = (first as PaymentManager).isAlipayInstalled()
            Log.d("PaymentManager", "Alipay installed: $installed, invoking PayTask.payV2()...")
            val response = PayTask(second as Activity).payV2(third as String, true)
            // Any missing key in the response map becomes an empty string. A response without
            // resultStatus therefore reaches the else branch and yields a PayFailed that shows an
            // empty status.
            val status = response["resultStatus"] ?: ""
            val payload = response["result"] ?: ""
            val memo = response["memo"] ?: ""
            Log.d("PaymentManager", "Alipay SDK result: status=$status memo=$memo installed=$installed")
            // Only "9000" returns PaySuccess, carrying the raw result payload. "6001" is the only
            // status that maps to PayCancelled, and "6004" and "8000" map to PayPending. Any other
            // status, including an empty one, becomes PayFailed with the memo attached.
            return when (status) {
                "4000" -> PayFailed("\u652f\u4ed8\u5931\u8d25: " + memo)
                "5000" -> PayFailed("\u91cd\u590d\u8bf7\u6c42: " + memo)
                "6001" -> PayCancelled
                "6002" -> PayFailed("\u7f51\u7edc\u8fde\u63a5\u51fa\u9519: " + memo)
                "6004" -> PayPending("\u652f\u4ed8\u7ed3\u679c\u672a\u77e5\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b\u8ba2\u5355\u72b6\u6001")
                "8000" -> PayPending("\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b\u8ba2\u5355\u72b6\u6001")
                "9000" -> PaySuccess(payload)
                else -> PayFailed("\u652f\u4ed8\u5f02\u5e38(" + status + "): " + memo)
            }
        } catch (e: ClassNotFoundException) {
            // ClassNotFoundException is caught before the general Exception handler, so a missing
            // SDK class gets its own log text and PayFailed message.
            Log.e(
                "PaymentManager",
                "Alipay SDK not found! \u8bf7\u5c06 alipaySdk-xxx.aar \u653e\u5165 app/libs/ \u76ee\u5f55",
                e,
            )
            outcome = PayFailed("\u652f\u4ed8\u5b9d SDK \u672a\u96c6\u6210\uff0c\u8bf7\u8054\u7cfb\u5f00\u53d1\u8005")
        } catch (e: Exception) {
            Log.e("PaymentManager", "Alipay SDK invoke error", e)
            // Any other exception becomes a PayFailed that includes the exception message, which
            // may be null.
            outcome = PayFailed("\u8c03\u7528\u652f\u4ed8\u5b9d\u5931\u8d25: " + e.message)
        }
        return outcome
    }

    /**
     * Kind 8: gives the photo in second a ShareSourceReady with a content uri, or a
     * ShareSourceUnavailable value. Local copies are tried first, then the preferred source in
     * third, the url and the thumbnail. Only the last step may download over the network.
     */
    private fun resolveShareUri(result: Result<Any?>): Any? {
        result.getOrThrow()
        val context = first as Context
        val photo = second as Photo
        val filesDir = context.filesDir
        // A name such as "IMG.JPG" gives "jpg". A name with no dot gives "", which becomes null,
        // so the checks below that depend on the extension are skipped or fall back to "jpg".
        val extension = photo.fileName.substringAfterLast('.', "").lowercase(Locale.ROOT).takeIf { it.length > 0 }
        // Look for a copy of the photo that is already stored on the device.
        val localFile: File? = run {
            if (extension != null) {
                // The first lookup is the "<id>_orig.<ext>" file in filesDir. Each return@run
                // stops the search at the first file that PhotoShareResolver accepts.
                PhotoShareResolver.existingFile(File(filesDir, photo.id + "_orig." + extension))?.let { return@run it }
            }
            PhotoShareResolver.localFileFor(photo.url)?.let { return@run it }
            photo.thumbnail?.let { thumb -> PhotoShareResolver.localFileFor(thumb)?.let { return@run it } }
            // The lookup creates ImportedPhotos as a side effect when the directory is absent.
            val importedDir = File(context.filesDir, "ImportedPhotos")
            if (!importedDir.exists()) {
                importedDir.mkdirs()
            }
            // Fixed fallback names are tried in this order: the imported copy by id, "<id>.jpg",
            // "<id>_thumb.jpg", then the bare file name in filesDir and in ImportedPhotos.
            val candidates = listOf(
                File(importedDir, photo.id + "." + (extension ?: "jpg")),
                File(filesDir, photo.id + ".jpg"),
                File(filesDir, photo.id + "_thumb.jpg"),
                File(filesDir, photo.fileName),
                File(importedDir, photo.fileName),
            )
            for (candidate in candidates) {
                PhotoShareResolver.existingFile(candidate)?.let { return@run it }
            }
            val assetIdentifier = photo.assetIdentifier ?: ""
            if (assetIdentifier.startsWith("baidu:")) {
                // "baidu:12345" yields 12345. A missing or non-numeric second part yields null,
                // and all three Baidu lookups are skipped.
                val fsId = assetIdentifier.split(":").getOrNull(1)?.toLongOrNull()
                if (fsId != null) {
                    BaiduPhotoCache.findCachedFile(context, fsId.toString())?.let { return@run it }
                    PhotoShareResolver.existingFile(File(filesDir, "baidu_" + fsId + "_original.jpg"))
                        ?.let { return@run it }
                    PhotoShareResolver.existingFile(File(filesDir, "baidu_" + fsId + "_high.jpg"))
                        ?.let { return@run it }
                }
            }
            if (assetIdentifier.startsWith("webdav:")) {
                // Replacing "-" with "n" keeps negative hash codes readable in file names. A hash
                // of -42 gives "n42", so a photo with id p1 and extension jpg is looked up as
                // "webdav_p1_n42.jpg".
                val nameHash = photo.fileName.hashCode().toString().replace("-", "n")
                val cachedName = "webdav_" +
                    if (extension != null) photo.id + "_" + nameHash + "." + extension else photo.id + "_" + nameHash
                PhotoShareResolver.existingFile(File(filesDir, cachedName))?.let { return@run it }
                PhotoShareResolver.existingFile(File(filesDir, "webdav_" + photo.id + "_thumb.jpg"))
                    ?.let { return@run it }
            }
            null
        }
        if (localFile != null) {
            // When the photo has a rotation, PhotoRotation may return a rotated copy to share. A
            // null result means the original local file is shared.
            val rotated = PhotoRotation.rotatedFile(context, photo.id, photo.rotation, localFile)
            val shareFile = rotated ?: localFile
            val uri = PhotoShareResolver.contentUriFor(context, PhotoShareResolver.shareCopyOf(context, photo, shareFile))
            return ShareSourceReady(uri)
        }
        // The preferred source is tried before the photo's url and thumbnail. Blank values are
        // dropped, so a list of three values can shrink to none, and the result is then MISSING.
        val preferred = (third as String?)?.trim()?.takeIf { it.length > 0 }
        val url = photo.url.trim().takeIf { it.length > 0 }
        val thumbnail = photo.thumbnail?.trim()?.takeIf { it.length > 0 }
        var hasBlockedSource = false
        for (candidate in listOfNotNull(preferred, url, thumbnail)) {
            val candidateFile = PhotoShareResolver.localFileFor(candidate)
            if (candidateFile != null) {
                val uri = PhotoShareResolver.contentUriFor(
                    context,
                    PhotoShareResolver.shareCopyOf(context, photo, candidateFile),
                )
                return ShareSourceReady(uri)
            }
            // A content uri is never copied here; it is only probed. The loop always moves on to
            // the next candidate afterwards. Any query string is stripped before parsing.
            if (candidate.startsWith("content://")) {
                val uri = Uri.parse(candidate.split("?").first())
                val denied = try {
                    // Opening the stream only checks access. A SecurityException marks the source
                    // as denied, while other errors, such as a missing entry, do not.
                    context.contentResolver.openInputStream(uri)?.close()
                    false
                } catch (e: SecurityException) {
                    true
                } catch (e: Exception) {
                    false
                }
                // The source is reported as blocked when it is denied or still listed by its provider.
                val blocked = if (denied) {
                    true
                } else {
                    try {
                        val cursor: Cursor? = context.contentResolver.query(uri, arrayOf("_id"), null, null, null)
                        // A null cursor or a zero row count leaves the source not blocked. A
                        // SecurityException during the query marks it blocked.
                        cursor?.use { it.count > 0 } ?: false
                    } catch (e: SecurityException) {
                        true
                    } catch (e: Exception) {
                        false
                    }
                }
                if (blocked) {
                    hasBlockedSource = true
                }
                continue
            }
            // Candidates that are neither content nor http(s) uris, and were not matched as local
            // files, are skipped.
            if (!candidate.startsWith("http://") && !candidate.startsWith("https://")) {
                continue
            }
            // runCatching turns any network or file error into null, so a failed download just
            // moves on to the next candidate.
            val downloaded: File? = runCatching {
                val request = Request.Builder().url(candidate).get().build()
                PhotoShareResolver.httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    val body = response.body ?: return@use null
                    val fileExtension = PhotoShareResolver.extensionFor(photo.fileName, response.header("Content-Type"))
                    // The download is written to cacheDir as "photo_share_<id>.<ext>", with the
                    // extension taken from the file name or the Content-Type. An earlier download
                    // for the same photo is overwritten.
                    val target = File(context.cacheDir, "photo_share_" + photo.id + "." + fileExtension)
                    body.byteStream().use { input ->
                        FileOutputStream(target).use { output -> input.copyTo(output) }
                    }
                    // A download of zero bytes counts as a failure.
                    if (target.length() > 0L) target else null
                }
            }.getOrNull()
            if (downloaded != null) {
                val uri = PhotoShareResolver.contentUriFor(
                    context,
                    PhotoShareResolver.shareCopyOf(context, photo, downloaded),
                )
                return ShareSourceReady(uri)
            }
        }
        // BLOCKED wins over MISSING when any content candidate was blocked, even if later
        // candidates were simply absent.
        return if (hasBlockedSource) ShareSourceUnavailable.BLOCKED else ShareSourceUnavailable.MISSING
    }

    /**
     * Reads only the image header through inJustDecodeBounds. No pixels are allocated.
     */
    private fun readBounds(stream: InputStream): Pair<Int, Int>? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(stream, null, options)
        val outWidth = options.outWidth
        // BitmapFactory leaves the sizes non-positive when the stream is not a decodable image, so
        // such input returns null instead of a zero-sized pair.
        return if (outWidth > 0 && options.outHeight > 0) outWidth to options.outHeight else null
    }

    /**
     * Copies this task's slots into a new instance for the same kind, casting each slot to the
     * type its branch expects. The incoming value is ignored. Kinds 1 and 4 pass second before
     * first because they use the text-first constructor.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val task = when (kind.toInt()) {
            0 -> ContactSheetBackdropTask(
                first as Context,
                second as FilmModelCatalogContactSheetStyle,
                third as OkHttpClient,
                continuation,
                0,
            )
            1 -> ContactSheetBackdropTask(second as String, first as Context, third as OkHttpClient, continuation, 1)
            2 -> ContactSheetBackdropTask(
                first as State<*>,
                second,
                third as SnapshotStateList<*>,
                continuation,
                2,
            )
            3 -> ContactSheetBackdropTask(first as RemoteAlbum, second as String, third as String, continuation, 3)
            4 -> ContactSheetBackdropTask(second as String, first as Context, third as State<*>, continuation, 4)
            5 -> ContactSheetBackdropTask(
                first = first as String,
                second = second as NativeDevelopmentOrderActivity,
                third = third as FilmRollEntity,
                continuation = continuation,
                kind = 5,
            )
            6 -> ContactSheetBackdropTask(
                first as NativeSettingsActivity,
                second as CopyHistoryEstimate,
                third as List<*>,
                continuation,
                6,
            )
            7 -> ContactSheetBackdropTask(first as PaymentManager, second as Activity, third as String, continuation, 7)
            8 -> ContactSheetBackdropTask(first as Context, second as Photo, third as String?, continuation, 8)
            9 -> ContactSheetBackdropTask(
                first as List<*>,
                second as RollRepository,
                third as SimpleDateFormat,
                continuation,
                9,
            )
            10 -> ContactSheetBackdropTask(first as String, second as String, third as RollRepository, continuation, 10)
            else -> ContactSheetBackdropTask(first as Photo, second as String, third as RollRepository, continuation, 11)
        }
        // The else branch fixes any unlisted kind to 11, so invokeSuspend's else branch sees the
        // same slot layout.
        return task as Continuation<Unit>
    }

    /**
     * Always runs a new copy built by create rather than this instance, resuming it with a
     * successful Unit result. p1 must be a CoroutineScope, or the cast throws.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Casts p1 only to check it; the scope itself is not passed into create's result.
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return (create(scope, continuation) as ContactSheetBackdropTask).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind.toInt()) {
            0 -> {
                // Kind 0: builds EdgeFonts from the fonts downloaded for the style's edge-number
                // urls, plus a fixed map of bundled font aliases.
                val style = second as FilmModelCatalogContactSheetStyle
                result.getOrThrow()
                val context = first as Context
                // The bold base typeface is the fallback for both bundled faces. It is replaced
                // when the edition font or the "modes" font cannot be loaded.
                var typeface = Typeface.create(AppFonts.baseTypeface(context), Typeface.BOLD)
                var editionTypeface = FontResources.loadFont(context, R.font.context_reprise_expanded_ssk_bold)
                if (editionTypeface == null) {
                    editionTypeface = typeface
                }
                val modesTypeface = FontResources.loadFont(context, R.font.modes)
                if (modesTypeface != null) {
                    typeface = modesTypeface
                }
                // Several spellings map to the same two typefaces, so style font names are matched
                // with or without spaces and the Bold suffix.
                val bundled = mapOf(
                    "ContextRepriseExpandedSSKBold" to editionTypeface,
                    "Context Reprise Expanded SSK Bold" to editionTypeface,
                    "ContextRepriseExpandedSSK" to editionTypeface,
                    "Context Reprise Expanded SSK" to editionTypeface,
                    "ModeSeven" to typeface,
                    "modes" to typeface,
                )
                // Null urls are dropped, each url is trimmed, blank ones are removed and
                // duplicates are merged. For example, [" a.ttf", "a.ttf", null, ""] gives
                // ["a.ttf"], so each distinct font is fetched at most once.
                val fontUrls = listOfNotNull(
                    style.edgeTopNumberFontUrl,
                    style.edgeTopHalfNumberFontUrl,
                    style.edgeBottomWholeNumberFontUrl,
                    style.edgeBottomHalfNumberFontUrl,
                ).map { it.trim() }.filter { it.length > 0 }.distinct()
                val fontDir = File(context.cacheDir, "contact_sheet_edge_fonts")
                fontDir.mkdirs()
                val downloaded = LinkedHashMap<String, Typeface>()
                var failed = 0
                for (url in fontUrls) {
                    val client = third as OkHttpClient
                    // The CDN-resolved url is used only to fetch. Caching, logging and the result
                    // map all keep the raw url.
                    val fetchUrl = CdnUrlResolver.resolve(url, null) ?: url
                    if (fetchUrl != url) {
                        Log.i(
                            "ContactSheetIndex",
                            "edgeFontFetchUrl raw=" + (if (url.length > 64) url.take(64) + "\u2026" else url) +
                                " cdn=" + (if (fetchUrl.length > 64) fetchUrl.take(64) + "\u2026" else fetchUrl),
                        )
                    }
                    // The extension comes from the fetch url. Any url that does not end in ".otf"
                    // is saved as ".ttf".
                    val extension = if (fetchUrl.lowercase(Locale.ROOT).endsWith(".otf")) ".otf" else ".ttf"
                    val digest = MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
                    // Cached fonts are keyed by the SHA-256 of their original url.
                    val target = File(fontDir, digest.joinToString("") { "%02x".format(it) } + extension)
                    var fontFile: File? = target
                    // A cached file with positive length is reused without any network call. A
                    // missing or empty file is fetched again.
                    if (!target.exists() || target.length() <= 0L) {
                        fontFile = try {
                            val written = client.newCall(Request.Builder().url(fetchUrl).get().build()).execute()
                                .use { response ->
                                    if (!response.isSuccessful) {
                                        MediaProbe.logEdgeFontFailure(4, response.code, url, null)
                                        // A failed HTTP response deletes the target, so a partial
                                        // or empty file is not mistaken for a cached font on the
                                        // next run.
                                        target.delete()
                                        false
                                    } else {
                                        val body = response.body
                                        if (body == null) {
                                            false
                                        } else {
                                            // The body is streamed straight into the cache file.
                                            FileOutputStream(target).use { output -> body.byteStream().copyTo(output) }
                                            true
                                        }
                                    }
                                }
                            // A response that reports success but writes zero bytes still yields
                            // no font file.
                            if (written && target.length() > 0L) target else null
                        } catch (e: Throwable) {
                            MediaProbe.logEdgeFontFailure(2, null, url, e.javaClass.simpleName)
                            target.delete()
                            null
                        }
                    }
                    if (fontFile == null) {
                        failed++
                        continue
                    }
                    var loaded: Typeface? = null
                    try {
                        // If Typeface.createFromFile throws, failed is incremented and loaded
                        // stays null, so the next check skips the url.
                        loaded = Typeface.createFromFile(fontFile)
                    } catch (e: Throwable) {
                        failed++
                    }
                    if (loaded == null) {
                        continue
                    }
                    // LinkedHashMap keeps the fonts in the order of the deduplicated url list.
                    downloaded[url] = loaded
                }
                Log.i(
                    "ContactSheetIndex",
                    "edgeFontsLoaded urls=${fontUrls.size} loaded=${downloaded.size} failed=$failed" +
                        " bundledAliases=${bundled.size}",
                )
                // EdgeFonts is returned even when every download failed. The downloaded map may
                // then be empty, while the bundled aliases are always present.
                return EdgeFonts(downloaded, bundled)
            }
            1 -> {
                // Kind 1: returns the width and height of the background image named by second, or
                // null when it cannot be read.
                val context = first as Context
                result.getOrThrow()
                val raw = (second as String).trim()
                if (raw.length == 0) {
                    return null
                }
                if (raw.startsWith("file://")) {
                    val file = File(raw.removePrefix("file://"))
                    if (!file.isFile) {
                        return null
                    }
                    return try {
                        // File reads use ImageBounds.read, while network and content streams below
                        // use readBounds.
                        FileInputStream(file).use { ImageBounds.read(it) }
                    } catch (e: Exception) {
                        Log.w("ContactSheetRender", "templateBackgroundProbeFileFailed path=" + file.path, e)
                        null
                    }
                }
                if (!raw.startsWith("content://") && !raw.startsWith("android.resource://")) {
                    val resolved = CdnUrlResolver.resolve(raw, null) ?: raw
                    if (resolved.startsWith("file://")) {
                        val file = File(resolved.removePrefix("file://"))
                        if (!file.isFile) {
                            return null
                        }
                        return try {
                            FileInputStream(file).use { ImageBounds.read(it) }
                        } catch (e: Exception) {
                            Log.w("ContactSheetRender", "templateBackgroundProbeFileFailed path=" + file.path, e)
                            null
                        }
                    }
                    if (!resolved.startsWith("content://")) {
                        // After resolution, anything that is not a content or http(s) uri returns
                        // null.
                        if (!resolved.startsWith("http://") && !resolved.startsWith("https://")) {
                            return null
                        }
                        val client = third as OkHttpClient
                        return try {
                            client.newCall(Request.Builder().url(resolved).get().build()).execute().use { response ->
                                if (!response.isSuccessful) {
                                    null
                                } else {
                                    val body = response.body
                                    // A successful response with no body gives null.
                                    body?.byteStream()?.use { readBounds(it) }
                                }
                            }
                        } catch (e: Exception) {
                            // The logged url is cut to 120 characters.
                            Log.w("ContactSheetRender", "templateBackgroundProbeUrlFailed url=" + resolved.take(120), e)
                            null
                        }
                    }
                    val stream = context.contentResolver.openInputStream(Uri.parse(resolved)) ?: return null
                    return stream.use { readBounds(it) }
                } else {
                    val stream = context.contentResolver.openInputStream(Uri.parse(raw)) ?: return null
                    return stream.use { readBounds(it) }
                }
            }
            // Navigation's dialog host marking finished dialog transitions complete.
            2 -> throw UnsupportedOperationException("library-internal: DialogHost transition-complete effect")
            // Kind 3: loads the ORIGINAL variant of the image identified by second and third,
            // using the album's client and token.
            3 -> {
                result.getOrThrow()
                val album = first as RemoteAlbum
                return RemoteImageLoader.load(album.client, second as String, album.token, third as String, ImageVariant.ORIGINAL)
            }
            4 -> {
                result.getOrThrow()
                // For the "login" route, no startup message is shown.
                if (setOf("login").contains(second as String)) {
                    return Unit
                }
                // Only ordinal 0 of the startup state produces a toast. Ordinals 1 to 6 show
                // nothing, and any higher ordinal throws NoWhenBranchMatchedException.
                val message = when ((third as State<AppStartupState>).value.ordinal) {
                    0 -> "\u5e94\u7528\u6b63\u5728\u542f\u52a8\u2026"
                    1, 2, 3, 4, 5, 6 -> null
                    else -> throw NoWhenBranchMatchedException()
                }
                if (message != null) {
                    Toast.makeText(first as Context, message, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }
            5 -> {
                // Kind 5: finishes saving a development order on the activity and tells the user
                // in one of two ways.
                val activity = second as NativeDevelopmentOrderActivity
                result.getOrThrow()
                val savedOrderId = first as String
                // An empty saved id leaves the activity's current orderId unchanged.
                if (savedOrderId.length > 0) {
                    activity.orderId = savedOrderId
                }
                val labId = (third as FilmRollEntity).labId
                val lab: Lab? = activity.selectedLab
                // When the roll's lab matches the selected lab, the order is marked saved and a
                // toast is shown. A null selected lab matches only a roll whose labId is null.
                if (labId == lab?.id) {
                    activity.orderSaved = true
                    Toast.makeText(activity, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show()
                } else if (ActivityState.isActive(activity)) {
                    val goHome = OrderAction(activity, 15)
                    val dialog = DialogBuilder(activity, 0).setTitle("\u4fdd\u5b58\u6210\u529f")
                    dialog.params.message = "\u5355\u636e\u5df2\u4fdd\u5b58\uff0c\u5c06\u8fd4\u56de\u9996\u9875"
                    dialog.setPositiveButton("\u597d\u7684", ClickAction(2, goHome))
                    // Both the positive button and dismissing the dialog run the same OrderAction,
                    // so the follow-up happens however the dialog is closed.
                    val onDismiss = DismissAction(goHome)
                    dialog.params.onDismissListener = onDismiss
                    dialog.show()
                }
                activity.refreshState()
                return Unit
            }
            6 -> {
                // Kind 6: uses the copy-history estimate in second to either finish early, copy at
                // once, or ask the user first.
                result.getOrThrow()
                val activity = first as NativeSettingsActivity
                val estimate = second as CopyHistoryEstimate
                val totalBytes = estimate.totalBytes
                val photoCount = estimate.photoCount
                activity.pendingCopyCount = photoCount
                // With nothing to copy, the rolls in third are scanned for photos stored under
                // ImportedPhotos. The first match switches to copy mode and returns at once.
                if (photoCount == 0) {
                    val applicationContext = activity.applicationContext
                    val importedDir: String? = try {
                        val dir = File(applicationContext.filesDir, "ImportedPhotos")
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        // The canonical path is the prefix that ImportedPhotos paths are tested
                        // against. If the directory cannot be resolved, the scan is skipped.
                        dir.canonicalPath
                    } catch (e: Exception) {
                        null
                    }
                    if (importedDir != null) {
                        for (entity in third as List<FilmRollEntity>) {
                            val photos: List<Photo> = try {
                                // A roll whose photosJson fails to parse, or parses to null, is
                                // treated as having no photos.
                                Gson().fromJson<List<Photo>?>(
                                    entity.photosJson,
                                    TypeToken.getParameterized(List::class.java, Photo::class.java).type,
                                ) ?: emptyList()
                            } catch (e: Exception) {
                                emptyList()
                            }
                            if (photos.any { ImportedPhotoPaths.isUnder(it, importedDir) }) {
                                activity.enterCopyMode()
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.copy_history_thumb_repair_toast),
                                    Toast.LENGTH_SHORT,
                                ).show()
                                activity.progressHandle?.dismiss()
                                // This early return skips clearing the pending flag and skips
                                // refreshCopyState.
                                return Unit
                            }
                        }
                    }
                    // Clears the pending-after-mode-switch flag in the migration preferences once
                    // no roll needs repair. apply writes it asynchronously.
                    activity.applicationContext.getSharedPreferences("reference_to_copy_migration", 0).edit()
                        .putBoolean("pending_after_mode_switch", false).apply()
                    activity.progressHandle?.dismiss()
                    return Unit
                }
                // Small histories (under 50 photos and 200 MB) are copied without asking.
                if (photoCount < 50 && totalBytes < 209715200L) {
                    activity.enterCopyMode()
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.copy_history_running_toast),
                        Toast.LENGTH_SHORT,
                    ).show()
                    activity.progressHandle?.dismiss()
                    activity.startHistoryCopy()
                } else {
                    val dialog = Dialogs.builder(activity).setTitle(activity.getString(R.string.copy_history_title))
                    // Sizes use 1024-based steps with one decimal place in the default locale. For
                    // example, 1536 bytes give "1.5 KB", and 5,242,880 bytes give "5.0 MB".
                    val sizeText = if (totalBytes < 1024L) {
                        "$totalBytes B"
                    } else {
                        val kilobytes = totalBytes / 1024.0
                        if (kilobytes < 1024.0) {
                            String.format("%.1f KB", kilobytes)
                        } else {
                            val megabytes = kilobytes / 1024.0
                            if (megabytes < 1024.0) {
                                String.format("%.1f MB", megabytes)
                            } else {
                                String.format("%.1f GB", megabytes / 1024.0)
                            }
                        }
                    }
                    dialog.params.message = activity.getString(
                        R.string.copy_history_message,
                        photoCount,
                        estimate.rollCount,
                        sizeText,
                    )
                    // Only the positive button acts. The negative button has no listener, so it
                    // just closes the dialog.
                    dialog.setPositiveButton(activity.getString(R.string.copy_history_start), SettingsAction(activity, 0))
                    dialog.setNegativeButton(activity.getString(R.string.copy_history_later), null)
                    dialog.show()
                }
                // refreshCopyState runs after both the immediate copy and the confirmation dialog,
                // but not on either photoCount == 0 path, which return earlier.
                activity.refreshCopyState()
                return Unit
            }
            7 -> return payWithAlipay(result)
            8 -> return resolveShareUri(result)
            9 -> {
                // Kind 9: builds one RollReportItem for each roll that is not pending deletion and
                // that the repository deems reportable. Each item lists its photos, formatted with
                // the SimpleDateFormat in third.
                val repository = second as RollRepository
                result.getOrThrow()
                val rolls = (first as List<FilmRollEntity>)
                    .filter { it.syncStatus != "PENDING_DELETE" }
                    .filter { repository.isReportable(it) }
                val format: DateFormat = third as SimpleDateFormat
                val items = ArrayList<RollReportItem>(rolls.size)
                for (entity in rolls) {
                    // The report includes the extra photos that RollPhotos adds to those parsed
                    // from photosJson, so the photo count covers both.
                    val photos = repository.parsePhotos(entity.photosJson) + RollPhotos.extraPhotos(entity)
                    val photoItems = photos.map { photo ->
                        val size = maxOf(photo.fingerprintSize ?: 0L, photo.fileSize ?: 0L).coerceAtLeast(0L)
                        val importSource = photo.importSource?.trim()?.takeIf { it.length > 0 }
                        RollReportPhotoItem(photo.id, size, importSource)
                    }
                    // The creation time is read as epoch milliseconds.
                    val createdText = format.format(Date(entity.createdAt))
                    items.add(
                        RollReportItem(
                            entity.id,
                            entity.name,
                            entity.model,
                            photos.size,
                            entity.cloudSyncEnabled,
                            createdText,
                            photoItems,
                        ),
                    )
                }
                return items
            }
            10 -> {
                // Kind 10: returns the byte length of the path in second. Any exception is
                // swallowed and returns 0.
                val path = second as String
                result.getOrThrow()
                var size = 0L
                try {
                    if ((first as String) != "content_uri" && !path.startsWith("content://")) {
                        if (path.startsWith("file://")) {
                            val filePath = Uri.parse(path).path
                            if (filePath != null) {
                                size = File(filePath).length()
                            }
                        } else {
                            // File.length() gives 0 for a missing file, so a missing file and an
                            // empty file look the same.
                            size = File(path).length()
                        }
                    } else {
                        val contentResolver = (third as RollRepository).context.contentResolver
                        size = ContentSizes.sizeOf(contentResolver, Uri.parse(path))
                    }
                } catch (e: Exception) {
                }
                return size
            }
            else -> {
                result.getOrThrow()
                // Kind 11: returns the MIME type found by fingerprinting the photo's data, or
                // otherwise the stored fingerprintMimeType.
                val photo = first as Photo
                val fingerprintMimeType = photo.fingerprintMimeType
                // A blank file name falls back to the url, which is used as the name hint for
                // fingerprinting.
                val fileName = photo.fileName.takeUnless { it.isBlank() } ?: photo.url
                val fingerprint: MediaFingerprint? = try {
                    // The same rule as kind 10 picks between reading a file and reading through
                    // the content resolver.
                    if ((second as String) != "content_uri" && !photo.url.startsWith("content://")) {
                        val path = if (photo.url.startsWith("file://")) Uri.parse(photo.url).path else photo.url
                        if (path != null) MediaProbe.fingerprintFile(fingerprintMimeType, fileName, File(path)) else null
                    } else {
                        (third as RollRepository).context.contentResolver.openInputStream(Uri.parse(photo.url))
                            ?.use { MediaProbe.fingerprintStream(it, fingerprintMimeType, fileName) }
                    }
                } catch (e: Exception) {
                    // Any read or fingerprint error falls through to the stored MIME type.
                    null
                }
                // The stored fallback is trimmed, and a blank value gives null.
                return fingerprint?.mimeType ?: fingerprintMimeType?.trim()?.takeIf { it.length > 0 }
            }
        }
    }
}
