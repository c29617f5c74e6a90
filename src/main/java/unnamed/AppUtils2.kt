/*
 * Collects independent top-level helpers used across the app. They cover parsing of
 * semicolon-separated key={value} strings, list and map merging for frame-format options, bitmap
 * conversion and size capping, a Poly1305 authenticator, coroutine and serialization error
 * helpers, ViewModel lookup and screen launching. The helpers hold no mutable shared state; the
 * only shared value is EMPTY_ARRAY, which listToArrayOrEmpty returns for every null or empty
 * input. poly1305Mac relies on readIntLE and writeLongLE for its byte order, mergeFrameFormats
 * relies on mergeTrimmedLists, and callUndeliveredElement relies on callUndeliveredElementSafe.
 */
@file:JvmName("AppUtils2")

package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.work.impl.WorkDatabase
import com.selrotec.NativeMarketingCampaignActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.R
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.FrameFormatOption
import com.selrotec.data.model.LocationInfo
import java.io.File
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import androidx.concurrent.futures.await
import com.google.common.util.concurrent.ListenableFuture
import androidx.lifecycle.HasDefaultViewModelProviderFactory as j71
import androidx.lifecycle.ViewModel as xw3
import androidx.lifecycle.ViewModelProvider as dx3
import androidx.lifecycle.ViewModelProvider.Factory as bx3
import androidx.lifecycle.ViewModelStoreOwner as fx3
import androidx.lifecycle.viewmodel.CreationExtras as w90
import androidx.work.Configuration as y10
import androidx.work.impl.WorkManagerImpl as c14
import java.lang.RuntimeException as ez
import kotlinx.serialization.SerializationException as t83
import kotlinx.serialization.descriptors.SerialDescriptor as k83

val LOCK: Any = Any()

/**
 * Zero-length array shared by every null or empty result of listToArrayOrEmpty; having no slots,
 * it cannot be altered through any caller.
 */
val EMPTY_ARRAY: Array<k83> = arrayOf()

/**
 * If either list is empty, the other is returned as is, with no trimming and no de-duplication.
 * Otherwise the result is the union of trimmed, non-blank values with local order first, e.g. ["
 * a","b"] and ["a ","c"] give ["a","b","c"].
 */
fun mergeTrimmedLists(local: List<String>, remote: List<String>): List<String> {
    if (local.isEmpty()) return remote
    if (remote.isEmpty()) return local

    val merged = LinkedHashSet<String>()
    local.forEach { value ->
        if (value.isNotBlank()) merged.add(value.trim())
    }
    remote.forEach { value ->
        if (value.isNotBlank()) merged.add(value.trim())
    }
    return merged.toList()
}

/**
 * Always throws kotlinx SerializationException (alias t83). A null name yields the
 * missing-discriminator message; otherwise the message names the unknown subclass and the base
 * class.
 */
fun throwSubtypeNotFound(
    subClassName: String?,
    baseClass: KClass<*>
) {
    val scope = "in the polymorphic scope of '${baseClass.simpleName}'"
    val message = if (subClassName == null) {
        "Class discriminator was missing and no default serializers were registered $scope."
    } else {
        "Serializer for subclass '$subClassName' is not found $scope.\nCheck if class with serial name '$subClassName' exists and serializer is registered in a corresponding SerializersModule.\n" +
            "To be registered automatically, class '$subClassName' has to be '@Serializable', and the base class '${baseClass.simpleName}' has to be sealed and '@Serializable'."
    }
    throw t83(message)
}

/**
 * Returns the same instance when the receiver is already an ArrayList, so changes to the result
 * then also change the receiver.
 */
public fun <T> Collection<T>.toArrayList(): ArrayList<T> =
    if (this is ArrayList<T>) this else ArrayList(this)

/**
 * A BitmapDrawable's own bitmap is returned directly when its size already matches the intrinsic
 * size, and is rescaled otherwise. Any other drawable is drawn into a new ARGB_8888 bitmap of its
 * intrinsic size.
 */
fun drawableToBitmap(drawable: Drawable): Bitmap? {
    val intrinsicWidth = drawable.intrinsicWidth
    val intrinsicHeight = drawable.intrinsicHeight

    if (drawable is BitmapDrawable) {
        val bitmap = drawable.bitmap
        return if (bitmap != null) {
            if (intrinsicWidth != bitmap.width || intrinsicHeight != bitmap.height) {
                Bitmap.createScaledBitmap(bitmap, intrinsicWidth, intrinsicHeight, true)
            } else {
                drawable.bitmap
            }
        } else {
            // A BitmapDrawable without a bitmap yields null rather than falling through to the
            // drawing path.
            Logger2.log("bitmap is null")
            null
        }
    }

    // The bounds are saved because setBounds below changes the drawable itself, and they are put
    // back once drawing is done.
    val oldLeft = drawable.bounds.left
    val oldTop = drawable.bounds.top
    val oldRight = drawable.bounds.right
    val oldBottom = drawable.bounds.bottom
    val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    drawable.draw(Canvas(bitmap))
    drawable.setBounds(oldLeft, oldTop, oldRight, oldBottom)
    return bitmap
}

/**
 * Stores the low 32 bits of v at pos..pos+3, least significant byte first. toByte keeps only the
 * low 8 bits of each step, e.g. 0x01020304 becomes 04 03 02 01.
 */
fun writeLongLE(out: ByteArray, pos: Int, v: Long) {
    var value = v

    repeat(4) { i ->
        out[pos + i] = (value and 0xFFFF).toByte()
        value = value shr 8
    }
}

suspend fun yieldCoroutine(
): Unit = kotlinx.coroutines.yield()

/**
 * Finds key={value} at the start of source or right after a ';' and returns the text inside the
 * braces. Returns "?" when there is no match or when the pattern fails to compile; key is placed
 * into the regex as is.
 */
fun extractBracedValue(source: String, key: String): String {
    return runCatching {
        Pattern.compile("(^|;)$key=\\{([^}]*?)\\}").matcher(source).run {
            if (find()) group(2) else "?"
        }
    }.getOrElse {
        LogUtil.error(it)
        "?"
    }
}

fun formatResultOrDefault(session: Any?, result: String): HashMap<String, String> =
    throw UnsupportedOperationException("library-internal: Alipay ResultStatus format")

/**
 * Every ';'-separated item must contain "={" and a later "}", or substring throws. The key is the
 * text before the first "={", and the value runs to the last "}", e.g. "a={1};b={x}" gives {a=1,
 * b=x}. A repeated key keeps its last value.
 */
fun parseResultMap(source: String): HashMap<String, String> {
    // Regex split drops trailing empty parts
    return Pattern.compile(";").split(source).associateTo(HashMap()) { item ->
        val key = item.substring(0, item.indexOf("={"))
        val valueStart = item.indexOf("$key={") + "$key={".length
        key to item.substring(valueStart, item.lastIndexOf("}"))
    }
}

suspend fun ListenableFuture<*>.suspendAwait(): Any? = await()

fun fetchCachedString(session: Any?, context: Context?): String =
    throw UnsupportedOperationException("library-internal: Alipay device token cache")

/**
 * Scans every segment, so the last externalSdkData entry wins. The value's first and last
 * characters (the braces) are dropped, e.g. "a={1};externalSdkData={abc}" gives "abc".
 */
fun parseExternalSdkData(response: String): String? {
    var dataValue: String? = null
    return runCatching {
        for (segment in response.split(";")) {
            val parts = segment.split("=", limit = 2)
            if (parts.size != 2) continue

            val key = parts[0].trim()
            val value = parts[1].trim()

            if (TextUtils.equals(key, "externalSdkData")) {
                dataValue = value.substring(1, value.length - 1)
            }
        }

        dataValue
    }.getOrElse { throwable ->
        LogUtil.error(throwable)
        // On failure, such as a value shorter than two characters, the exception is logged and
        // whatever was found before it is returned, possibly null.
        dataValue
    }
}

/**
 * Both parts must be non-blank after trimming, or the result is null. Both are lowercased and the
 * secondary also loses all whitespace, e.g. (" Foo ", "New York") gives "foo::newyork".
 */
fun buildPairKey(primary: String?, secondary: String?): String? {
    val normalizedSecondary = secondary?.trim()?.takeIf { it.isNotEmpty() }
    val normalizedPrimary = primary?.trim()?.takeIf { it.isNotEmpty() }
    if (normalizedSecondary == null || normalizedPrimary == null) {
        return null
    }

    val primaryKey = normalizedPrimary
        .lowercase(Locale.ROOT)
    val secondaryKey = normalizedSecondary
        .lowercase(Locale.ROOT)
        .replace("\\s+".toRegex(), "")

    return "$primaryKey::$secondaryKey"
}

fun fetchCachedShortString(session: Any?, context: Context?): String =
    throw UnsupportedOperationException("library-internal: Alipay device id cache")

/**
 * Collects the element names of the descriptor; repeated names collapse into one entry.
 */
fun k83.toSet(): Set<String> {
    val names = HashSet<String>(elementsCount)
    val count = elementsCount
    for (index in 0 until count) {
        names.add(getElementName(index))
    }
    return names
}

@OptIn(InternalCoroutinesApi::class)
fun callUndeliveredElement(function: Function1<Any?, Unit>, element: Any?, context: CoroutineContext) {
    callUndeliveredElementSafe(function, element, null)?.let { e ->
        handleCoroutineException(context, e)
    }
}

/**
 * Returns ex unchanged when the handler succeeds. On failure it wraps the throwable in a new
 * exception when there is no prior one, or when the prior one was caused by this same throwable;
 * otherwise it attaches the throwable to ex as suppressed.
 */
fun callUndeliveredElementSafe(function: Function1<Any?, Unit>, element: Any?, ex: ez?): ez? {
    return try {
        function(element)
        ex
    } catch (t: Throwable) {
        if (ex == null || ex.cause === t) {
            ez("Exception in undelivered element handler for $element", t)
        } else {
            ex.addSuppressed(t)
            ex
        }
    }
}

fun addCacheBustingParam(path: String?): String? {
    if (path.isNullOrBlank() || !path.endsWith("_original")) {
        return path
    }

    val sourcePath = try {
        Uri.parse(path).path
    } catch (_: Exception) {
        null
    } ?: return path

    val targetPath = sourcePath.removeSuffix("_original")
    if (targetPath == sourcePath) {
        return path
    }

    val targetFile = File(targetPath)
    // The target must exist, be non-empty and decode as an image; otherwise callers keep the
    // original path.
    if (!targetFile.exists() || targetFile.length() <= 0L || !SharedUtils.isDecodableImage(targetFile)) {
        return path
    }

    // lastModified returns 0 when it is unknown, so the current time is used instead to still vary
    // the query value.
    val version = targetFile.lastModified().takeIf { it > 0L } ?: System.currentTimeMillis()
    return Uri.fromFile(targetFile)
        .buildUpon()
        .appendQueryParameter("t", version.toString())
        .build()
        .toString()
}

/**
 * Null and empty lists both map to the shared EMPTY_ARRAY, so no new empty array is allocated.
 */
fun List<k83>?.listToArrayOrEmpty(): Array<k83> {
    return (if (isNullOrEmpty()) null else this)?.toTypedArray() ?: EMPTY_ARRAY
}

/**
 * Only height is capped by maxDimension, which is raised to at least 1, and width keeps the aspect
 * ratio. Without a valid target, 4000x3000 with a cap of 1080 gives a ratio of 0.36, so the result
 * is (1440,1080). With a target of 2000x2000 the size is first clamped to 2000x2000, then scaled
 * by 0.54 to (1080,1080).
 */
fun computeScaledSize(
    sourceWidth: Int,
    sourceHeight: Int,
    maxDimension: Int,
    targetWidth: Int,
    targetHeight: Int
): Pair<Int, Int> {
    val safeMaxDimension = max(1, maxDimension)
    return if (targetWidth <= 0 || targetHeight <= 0) {
        if (sourceHeight <= safeMaxDimension) {
            sourceWidth to sourceHeight
        } else {
            val ratio = safeMaxDimension.toFloat() / sourceHeight.toFloat()
            val scaledWidth = max(1, (sourceWidth * ratio).roundToInt())
            scaledWidth to safeMaxDimension
        }
    } else {
        val resolvedWidth = min(targetWidth, sourceWidth)
        val resolvedHeight = min(targetHeight, sourceHeight)
        if (resolvedHeight > safeMaxDimension) {
            val ratio = safeMaxDimension.toFloat() / resolvedHeight.toFloat()
            val adjustedWidth = max(1, (resolvedWidth * ratio).roundToInt())
            adjustedWidth to safeMaxDimension
        } else {
            resolvedWidth to resolvedHeight
        }
    }
}

/**
 * Reads bytes pos..pos+3 as an unsigned little-endian 32-bit value; the result always lies between
 * 0 and 2^32-1.
 */
fun readIntLE(pos: Int, data: ByteArray): Long =
    (data[pos].toInt() and 255 or
        (data[pos + 1].toInt() and 255 shl 8) or
        (data[pos + 2].toInt() and 255 shl 16) or
        (data[pos + 3].toInt() and 255 shl 24)).toUInt().toLong()

/**
 * Computes a Poly1305 tag. Bytes 0..15 of the key form the clamped multiplier r, held as five
 * 26-bit limbs, and bytes 16..31 are added at the end. Any other key length logs and returns null;
 * empty data yields key bytes 16..31 as the tag.
 */
fun poly1305Mac(key: ByteArray, data: ByteArray): ByteArray? {
    if (key.size != 32) {
        Logger2.log("The key length in bytes must be 32.")
        return null
    }

    // Each limb reads from an offset of 3 bytes and shifts by 2, 4, 6 or 8 bits, so limb i starts
    // at bit 26*i; the masks also apply the Poly1305 clamping of r.
    val t0 = readIntLE(0, key) and 67108863L
    val t1 = readIntLE(3, key) shr 2 and 67108611L
    val t2 = readIntLE(6, key) shr 4 and 67092735L
    val t3 = readIntLE(9, key) shr 6 and 66076671L
    val t4 = readIntLE(12, key) shr 8 and 1048575L

    // Multiplying by 5 folds limbs that overflow past 2^130, since 2^130 equals 5 modulo 2^130-5.
    val s1 = t1 * 5L
    val s2 = t2 * 5L
    val s3 = t3 * 5L
    val s4 = t4 * 5L

    var h0 = 0L
    var h1 = 0L
    var h2 = 0L
    var h3 = 0L
    var h4 = 0L

    var offset = 0
    val block = ByteArray(17)

    while (offset < data.size) {
        val blockSize = min(16, data.size - offset)
        data.copyInto(block, 0, offset, offset + blockSize)

        // The byte after the data adds 2^(8*blockSize). A short final block is zero-filled after
        // it, so block[16] is 1 only for full 16-byte blocks.
        block[blockSize] = 1
        if (blockSize != 16) {
            Arrays.fill(block, blockSize + 1, 17, 0.toByte())
        }

        val bt0 = readIntLE(0, block)
        val bt1 = readIntLE(3, block)
        val bt2 = readIntLE(6, block)
        val bt3 = readIntLE(9, block)
        val bt4 = readIntLE(12, block)

        val d0 = h0 + (bt0 and 67108863L)
        val d1 = h1 + (bt1 shr 2 and 67108863L)
        val d2 = h2 + (bt2 shr 4 and 67108863L)
        val d3 = h3 + (bt3 shr 6 and 67108863L)
        // The top limb takes bytes 13..15 plus block[16] shifted to bit 24, which is the 2^128
        // marker of a full block.
        val d4 = h4 + ((bt4 shr 8 and 67108863L) or ((block[16].toInt() shl 24).toLong() and 4294967295L))

        val e0 = d0 * t0 + d1 * s4 + d2 * s3 + d3 * s2 + d4 * s1
        val e1 = d0 * t1 + d1 * t0 + d2 * s4 + d3 * s3 + d4 * s2
        val e2 = d0 * t2 + d1 * t1 + d2 * t0 + d3 * s4 + d4 * s3
        val e3 = d0 * t3 + d1 * t2 + d2 * t1 + d3 * t0 + d4 * s4
        val e4 = d0 * t4 + d1 * t3 + d2 * t2 + d3 * t1 + d4 * t0

        // Partial carry: each product is cut to 26 bits, and the carry out of the top limb is
        // folded back into limb 0 times 5. h1 may briefly exceed 26 bits until the next block or
        // the final carry.
        val c0 = e0 shr 26
        val f0 = e0 and 67108863L
        val f1 = e1 + c0
        val c1 = f1 shr 26
        val f2 = e2 + c1
        val c2 = f2 shr 26
        val f3 = e3 + c2
        val c3 = f3 shr 26
        val f4 = e4 + c3
        val c4 = f4 shr 26
        h4 = f4 and 67108863L
        val g = c4 * 5L + f0
        h2 = f2 and 67108863L
        h3 = f3 and 67108863L
        h0 = g and 67108863L
        h1 = (f1 and 67108863L) + (g shr 26)

        offset += 16
    }

    // Full carry pass so every limb fits in 26 bits before the final comparison against 2^130-5.
    val c0 = h1 shr 26
    h1 = h1 and 67108863L
    h2 += c0
    val c1 = h2 shr 26
    h2 = h2 and 67108863L
    h3 += c1
    val c2 = h3 shr 26
    h3 = h3 and 67108863L
    h4 += c2
    val c3 = h4 shr 26
    h4 = h4 and 67108863L
    h0 += c3 * 5L
    val c4 = h0 shr 26
    h0 = h0 and 67108863L
    h1 += c4

    // g holds h+5-2^130, i.e. h minus the modulus. Its sign bit turns mask into all ones when h is
    // already below the modulus, so h is kept; otherwise g is chosen. The choice uses no branch.
    val g0 = h0 + 5L
    val g1 = h1 + (g0 shr 26)
    val g2 = h2 + (g1 shr 26)
    val g3 = h3 + (g2 shr 26)
    val g4 = h4 + (g3 shr 26) - 67108864L

    val mask = g4 shr 63
    val inverseMask = mask.inv()

    h0 = (h0 and mask) or (g0 and 67108863L and inverseMask)
    h1 = (h1 and mask) or (g1 and 67108863L and inverseMask)
    h2 = (h2 and mask) or (g2 and 67108863L and inverseMask)
    h3 = (h3 and mask) or (g3 and 67108863L and inverseMask)
    h4 = (h4 and mask) or (g4 and inverseMask)

    // Repacks the five 26-bit limbs into four 32-bit words; only the low 32 bits of each are used
    // below.
    val f0 = h0 or (h1 shl 26)
    val f1 = h1 shr 6 or (h2 shl 20)
    val f2 = h2 shr 12 or (h3 shl 14)
    val f3 = h3 shr 18 or (h4 shl 8)

    // Adds key bytes 16..31 as a 128-bit little-endian number, carrying via the bits above 32 of
    // each partial sum; the carry out of the last word is dropped (mod 2^128).
    var carry = readIntLE(16, key)
    val out0 = (f0 and 4294967295L) + (carry and 4294967295L)
    carry = readIntLE(20, key)
    val out1 = (f1 and 4294967295L) + (carry and 4294967295L) + (out0 shr 32)
    carry = readIntLE(24, key)
    val out2 = (f2 and 4294967295L) + (carry and 4294967295L) + (out1 shr 32)
    carry = readIntLE(28, key)
    val out3 = (f3 and 4294967295L) + (carry and 4294967295L) + (out2 shr 32)

    val result = ByteArray(16)
    writeLongLE(result, 0, out0 and 4294967295L)
    writeLongLE(result, 4, out1 and 4294967295L)
    writeLongLE(result, 8, out2 and 4294967295L)
    writeLongLE(result, 12, out3 and 4294967295L)

    return result
}

fun buildWorkDatabase(
    context: Context,
    config: y10
): c14 {
    throw UnsupportedOperationException("library-internal: WorkManagerImplExtKt.createWorkManager")
}

/**
 * Uses the focused descendant's window token if there is one, else the view's own. Focus is
 * cleared before the request, and nothing happens if the input method service is unavailable.
 */
fun hideKeyboard(view: View) {
    var token = view.findFocus()?.windowToken
    if (token == null) token = view.windowToken
    view.findFocus()?.clearFocus()
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(token, 0)
}

/**
 * Looks in filesDir for non-empty regular files named with the fixed per-fsid prefix plus one
 * extension. It skips the listed helper extensions and names with more than one dot, then takes
 * the first file under SortComparator(3).
 */
fun findSourceFile(context: Context, fsid: String): java.io.File? {
    val prefix = "baidu_${fsid}_source."

    val files = context.filesDir.listFiles()
    val matchesAfterExclusion = files?.asSequence()
        ?.filter { it.isFile && it.length() > 0L }
        ?.filter { it.name.startsWith(prefix) }
        ?.filterNot {
            val ext = it.name.substringAfterLast('.')
            ext in setOf("hi-res", "tmp", "part", "json")
        }
        ?.filter { it.name.count { ch -> ch == '.' } == 1 }
        ?.sortedWith(SortComparator(3))
        ?.toList()

    val best = matchesAfterExclusion?.firstOrNull()

    // The chosen file is accepted only when a sibling "<name>.hi-res" exists or the file decodes
    // as an image. A rejected candidate is reported through Analytics with its name, its size and
    // the directory listing count, which is -1 when listing failed, and null is returned.
    return best?.takeIf { file ->
        File(file.parentFile, "${file.name}.hi-res").exists() || SharedUtils.isDecodableImage(file)
    } ?: run {
        best?.also {
            Analytics.track(
                "findSourceMiss",
                "fsid" to fsid,
                "hit" to "${it.name}:${it.length()}",
                "listCount" to (files?.size ?: -1)
            )
        }
        null
    }
}

/**
 * Returns the text between the first and second ':' without trimming, e.g. "a:b:c" gives "b". It
 * returns null when there is no ':' or the part is blank.
 */
fun extractSecondPart(originalValue: String?): String? {
    val secondPart = originalValue
        ?.split(":")
        ?.getOrNull(1)
        ?.takeIf { it.isNotBlank() }

    return secondPart
}

/**
 * An explicit factory takes precedence, then the owner's default factory when the owner provides
 * one; otherwise the provider is built from the owner alone, and extras are not used on that path.
 */
fun <VM : xw3> getViewModel(
    owner: fx3,
    type: KClass<VM>,
    factory: bx3?,
    extras: w90
): VM = when {
    factory != null -> dx3(owner.viewModelStore, factory, extras)
    owner is j71 -> dx3(
        owner.viewModelStore,
        owner.defaultViewModelProviderFactory,
        extras,
    )
    else -> dx3(owner)
}.get(type)


/**
 * A type parameter classifier throws IllegalArgumentException and any other non-class classifier
 * throws via error, so null is never actually returned.
 */
fun KType.toKClass(): KClass<*>? {
    return when (val classifier = classifier) {
        is KClass<*> -> classifier
        is KTypeParameter -> throw IllegalArgumentException(
            "Captured type parameter $classifier from generic non-reified function. " +
                "Such functionality cannot be supported because $classifier is erased, either " +
                "specify serializer explicitly or make calling function inline with reified $classifier."
        )
        else -> {
            error("Only KClass supported as classifier, got $classifier")
            null
        }
    }
}

fun launchPaywallOrCampaign(
    context: Context,
    source: String
) {
    // The campaign screen is opened only when SelrotecUtils3 reports an active campaign for this
    // source; otherwise the paywall opens. Either way the source travels as an extra.
    if (SelrotecUtils3.getActiveCampaign(context, source) == null) {
        context.startActivity(
            Intent(context, NativePaywallActivity::class.java)
                .putExtra("com.selrotec.extra.PAYWALL_SOURCE", source)
        )
    } else {
        context.startActivity(
            Intent(context, NativeMarketingCampaignActivity::class.java)
                .putExtra("com.selrotec.extra.MARKETING_CAMPAIGN_SOURCE", source)
        )
    }
}

/**
 * Fields are tried in the listed order and the first non-blank one is returned trimmed; when all
 * are blank or null, the fixed placeholder literal is returned.
 */
fun getDisplayLocationName(location: LocationInfo): String {
    return listOf(
        location.name,
        location.city,
        location.district,
        location.address,
        location.country,
        location.province
    )
        .firstNotNullOfOrNull { it.takeIf { value -> !value.isNullOrBlank() }?.trim() }
        ?: "未命名地点"
}

/**
 * Custom entries replace templates with the same key but keep the template's position, and deleted
 * keys are then dropped. For example, templates [A(k1),B(k2)], custom [B'(k2),C(k3)] and deleted
 * [k1] give [B',C].
 */
fun <T> mergeByKey(
    templates: List<T>,
    custom: List<T>,
    deleted: List<String>,
    keyOf: (T) -> String
): List<T> {
    val merged = linkedMapOf<String, T>()
    templates.forEach { merged[keyOf(it)] = it }
    custom.forEach { merged[keyOf(it)] = it }
    deleted.forEach(merged::remove)
    return merged.values.toList()
}

fun mergeFrameFormats(
    template: FilmModel,
    configuredTemplates: List<FilmModel>,
    accountLibrary: Map<String, List<String>>
): List<FrameFormatOption> {
    // Builds a format-to-sizes library from all configured templates, with trimmed, non-empty,
    // de-duplicated sizes in first-seen order; blank formats are skipped.
    val libraryByFormat = linkedMapOf<String, LinkedHashSet<String>>()
    configuredTemplates.forEach { configured ->
        configured.frameFormats.forEach { option ->
            val format = option.format.trim()
            if (format.isEmpty()) return@forEach
            val sizes = libraryByFormat.getOrPut(format) { linkedSetOf() }
            option.sizes.forEach { size ->
                val normalized = size.trim()
                if (normalized.isNotEmpty()) {
                    sizes += normalized
                }
            }
        }
    }
    val libraryResolved = libraryByFormat.mapValues { it.value.toList() }

    return when {
        // A template's own formats win. Each option's sizes fall back to the library when empty,
        // and any non-empty account sizes for that format replace them entirely.
        template.frameFormats.isNotEmpty() -> template.frameFormats.map { option ->
            val format = option.format.trim()
            val baseSizes = option.sizes.ifEmpty {
                libraryResolved[format].orEmpty()
            }
            val filteredBase = baseSizes.map { it.trim() }
                .filter { it.isNotEmpty() }
            val extraSizes = accountLibrary[format].orEmpty()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
            val sizes = when {
                // With an empty first list, mergeTrimmedLists returns the second list unchanged,
                // so the already-trimmed list is used as is.
                extraSizes.isNotEmpty() -> mergeTrimmedLists(emptyList(), extraSizes)
                else -> mergeTrimmedLists(emptyList(), filteredBase)
            }
            FrameFormatOption(format = format, sizes = sizes)
        }
        // Only the "custom" template merges the library with the account sizes. Account formats
        // are trimmed and joined to any library sizes for the same format; when both sources are
        // empty, the fixed list of seven default formats is returned.
        template.id == "custom" -> {
            val fallback = buildMap<String, List<String>> {
                libraryResolved.forEach { (format, sizes) ->
                    put(format, mergeTrimmedLists(get(format).orEmpty(), sizes))
                }
                accountLibrary.forEach { (format, sizes) ->
                    val normalized = format.trim()
                    if (normalized.isEmpty()) return@forEach
                    put(normalized, mergeTrimmedLists(get(normalized).orEmpty(), sizes))
                }
            }
            if (fallback.isNotEmpty()) {
                fallback.map { (format, sizes) ->
                    FrameFormatOption(format = format, sizes = sizes)
                }
            } else {
                listOf(
                    FrameFormatOption("135"),
                    FrameFormatOption("120"),
                    FrameFormatOption("220"),
                    FrameFormatOption("大画幅"),
                    FrameFormatOption("APS"),
                    FrameFormatOption("110"),
                    FrameFormatOption("127")
                )
            }
        }
        else -> emptyList()
    }
}
