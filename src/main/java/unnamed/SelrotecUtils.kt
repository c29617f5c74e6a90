/*
 * Gathers Android helpers in the companion object of an abstract base class whose instance members
 * declare a byte/string encoding contract. The strict Bundle getters read a value, hand a missing
 * key to ActivityScopes.throwMissingKey, and then throw. A canvas routine draws a branded header.
 * The film-roll and order helpers share work: resolveRollDisplayName relies on findModelForEntity,
 * and buildOrderItems relies on buildAddressSummary. The focus-search geometry helpers take View
 * focus-direction codes (17, 33, 66, 130 for left, up, right, down), and isBestCandidate builds on
 * isOverlappingInDirection and getGapInDirection. walkDirectoryTree keeps no state of its own
 * beyond the stack the caller passes in.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.remote.subscription.PaymentCreateOrderItemPayload
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.math.ceil
import kotlin.math.max
import kotlin.reflect.KClass
import kotlin.sequences.SequenceScope
import okio.FileSystem
import okio.Path

/**
 * Subclasses supply size bounds, byte comparison, range checks and string/byte conversion, while
 * the companion holds stateless helpers that need no instance.
 */
abstract class SelrotecUtils {
    companion object {
        const val DEFAULT_FLAG: Int = 0

        /**
         * Each value is created once with the companion object, and every caller reads that same
         * instance.
         */
        val NO_OWNER = OwnerKey("NO_OWNER", 11.toByte())
        val SHARED_OWNER_MARKER = SharedOwnerMarker()

        /**
         * An absent key and a stored MIN_VALUE both give MIN_VALUE on the first read, so a second
         * read with MAX_VALUE as the default separates them. A stored MIN_VALUE passes because the
         * second read returns it, not MAX_VALUE. Like the other getters below, it throws
         * NullPointerException right after ActivityScopes.throwMissingKey, so a missing key never
         * produces a return value.
         */
        fun getIntOrThrow(key: String, bundle: Bundle): Int {
            val result = bundle.getInt(key, Integer.MIN_VALUE)
            if (result == Integer.MIN_VALUE && bundle.getInt(key, Integer.MAX_VALUE) == Integer.MAX_VALUE) {
                ActivityScopes.throwMissingKey(key)
                throw NullPointerException()
            }
            return result
        }

        fun getBundleOrThrow(key: String, bundle: Bundle): Bundle {
            val result = bundle.getBundle(key)
            if (result == null) {
                ActivityScopes.throwMissingKey(key)
                throw NullPointerException()
            }
            return result
        }

        fun getStringOrThrow(key: String, bundle: Bundle): String {
            val result = bundle.getString(key)
            if (result == null) {
                ActivityScopes.throwMissingKey(key)
                throw NullPointerException()
            }
            return result
        }

        /**
         * From API 34 the typed CompatHelper overload receives the element class. Older releases
         * use the untyped getter, and the class argument goes unused there.
         */
        fun getParcelableArrayListOrThrow(bundle: Bundle, key: String, kc: KClass<*>): ArrayList<*> {
            val javaClass = kc.java
            val result: ArrayList<*>?
            if (Build.VERSION.SDK_INT >= 34) {
                result = CompatHelper.getParcelableArrayListCompat(bundle, key, javaClass)
            } else {
                result = bundle.getParcelableArrayList<Parcelable>(key)
            }
            if (result == null) {
                ActivityScopes.throwMissingKey(key)
                throw NullPointerException()
            }
            return result
        }

        fun getStringArrayListOrThrow(key: String, bundle: Bundle): ArrayList<String> {
            val result = bundle.getStringArrayList(key)
            if (result == null) {
                ActivityScopes.throwMissingKey(key)
                throw NullPointerException()
            }
            return result
        }

        /**
         * Paints a full-width dark band, then a logo or a drawn placeholder at a fixed left
         * offset, then the word SELROTEC to its right. Every size is a constant multiplied by
         * scale, so a scale of 2 doubles each dimension. width only sets how far the background
         * reaches.
         */
        fun drawSelrotecLogo(canvas: Canvas, width: Float, scale: Float, logo: Bitmap?, typeface: Typeface?) {
            val heightPx = 238.87416f * scale

            // 1. 绘制深色背景
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bgPaint.color = Color.rgb(14, 14, 14)
            canvas.drawRect(0f, 0f, width.toFloat(), heightPx, bgPaint)

            // 2. Logo 区域布局参数
            val logoLeftPx = (60.360676f * scale)
            val logoSizePx = (206.76741f * scale)
            val logoCenterYPx = heightPx / 2f
            // The stroke has a floor of 1.5 px, so with scale 0.4 the stroke is 1.5 px rather than
            // 1.0 px.
            val outerStrokePx = max(2.5f * scale, 1.5f)

            if (logo == null || logo.isRecycled) {
                // logo 为 null 或已被回收时，绘制白色圆环加一条横线
                val crosshairPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.WHITE
                    style = Paint.Style.STROKE
                    strokeWidth = outerStrokePx
                    strokeCap = Paint.Cap.ROUND
                }
                val cx = logoLeftPx + logoSizePx / 2f
                val cy = logoCenterYPx
                val radius = logoSizePx / 2f
                canvas.drawCircle(cx, cy, radius, crosshairPaint)
                // 中间横线
                canvas.drawLine(cx - radius * 1.08f, cy, cx + radius * 1.08f, cy, crosshairPaint)
            } else {
                // 3. HARDWARE 位图复制为 ARGB_8888，复制失败时使用原图
                val safeLogo = (if (logo.config == Bitmap.Config.HARDWARE) {
                    logo.copy(Bitmap.Config.ARGB_8888, false)
                } else {
                    null
                }) ?: logo

                val destRectF = RectF(
                    logoLeftPx,
                    logoCenterYPx - logoSizePx / 2f,
                    logoLeftPx + logoSizePx,
                    logoCenterYPx + logoSizePx / 2f
                )

                // 4. 采样中间区域像素亮度，判断是否需要将 logo 着色为白色
                var shouldTintToWhite = true
                if (safeLogo.width > 0 && safeLogo.height > 0) {
                    // The sampling box leaves a margin of 12% on each side, never more than a
                    // third of the side. For a 100×100 logo the inset is 12, endX is 88 and stepX
                    // is 76/20 = 3, so the columns 12, 15 … 87 give 26 samples per row.
                    val inset = (safeLogo.width * 0.12f).toInt().coerceAtMost(safeLogo.width / 3)
                    val topInset = (safeLogo.height * 0.12f).toInt().coerceAtMost(safeLogo.height / 3)
                    val endX = (safeLogo.width - inset).coerceAtLeast(inset + 1)
                    val endY = (safeLogo.height - topInset).coerceAtLeast(topInset + 1)
                    val stepX = max(1, (endX - inset) / 20)
                    val stepY = max(1, (endY - topInset) / 20)

                    var darkVisible = 0
                    var brightVisible = 0
                    var maxLuma = 0

                    for (y in topInset until endY step stepY) {
                        for (x in inset until endX step stepX) {
                            val px = safeLogo.getPixel(x.coerceAtMost(safeLogo.width - 1), y.coerceAtMost(safeLogo.height - 1))
                            // The unsigned shift gives alpha as 0..255. Pixels with alpha of 24 or
                            // less count as transparent and do not vote.
                            val alpha = px ushr 24
                            if (alpha <= 24) continue

                            val red = (px shr 16) and 0xFF
                            val green = (px shr 8) and 0xFF
                            val blue = px and 0xFF
                            // This is integer luma with weights 30/59/11. Pure white gives 255,
                            // and (100,100,100) gives 100, which counts as dark because it is
                            // below 110.
                            val luma = (red * 30 + green * 59 + blue * 11) / 100
                            maxLuma = max(maxLuma, luma)
                            if (luma < 110) {
                                darkVisible += 1
                            } else {
                                brightVisible += 1
                            }
                        }
                    }

                    // The logo is tinted white only when no sampled pixel is brighter than 174 and
                    // dark votes outnumber bright ones. If every sample is transparent, both
                    // counts are 0, so there is no tint. A zero-sized bitmap skips sampling and
                    // keeps the default true.
                    shouldTintToWhite = maxLuma < 175 && darkVisible > brightVisible
                }

                val logoPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG).apply {
                    if (shouldTintToWhite) {
                        colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                    }
                }

                try {
                    canvas.drawBitmap(safeLogo, null, destRectF, logoPaint)
                } finally {
                    // Only the temporary ARGB copy is recycled. The caller's bitmap is never
                    // recycled here, even if drawing throws.
                    if (safeLogo !== logo && !safeLogo.isRecycled) {
                        safeLogo.recycle()
                    }
                }
            }

            // 5. 绘制白色文字 SELROTEC
            val textStartX = logoLeftPx + logoSizePx + (53.939327f * scale)
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                this.typeface = typeface ?: Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                textSize = 77.056175f * scale
                letterSpacing = 0.06f
            }

            val metrics = textPaint.fontMetrics
            // This centers the glyph box on the band's middle line. ascent is negative, so with
            // ascent −70 and descent 20 the baseline is logoCenterYPx + 25.
            val baselineY = (logoCenterYPx - (metrics.ascent + metrics.descent) / 2f)
            canvas.drawText("SELROTEC", textStartX, baselineY, textPaint)
        }

        /**
         * 解析胶卷的展示名称。
         *
         * 优先使用匹配到的预设 "brand name"，其次使用 [FilmRollEntity.model]，
         * 再次使用非空白的 [FilmRollEntity.name]，都没有时返回 "未命名胶卷"。
         */
        fun resolveRollDisplayName(entity: FilmRollEntity, list: List<FilmModel>): String {
            // A matched preset wins only if "brand name" is not blank after trimming. For example,
            // brand "" and name "X" give "X". Otherwise the lookup falls through to entity.model
            // and then entity.name, just as it does when there is no preset.
            val model = findModelForEntity(entity, list)
            if (model != null) {
                var s = (model.brand + " " + model.name).trim()
                if (s.length == 0) {
                    s = entity.model
                    if (s.length == 0) {
                        val name = entity.name
                        return if (name.isBlank()) "未命名胶卷" else name
                    }
                    return s
                }
                return s
            }
            val model1 = entity.model
            if (model1.length != 0) {
                return model1
            }
            val name = entity.name
            return if (!name.isBlank()) name else "未命名胶卷"
        }

        /**
         * 在已加载的 [list] 中找到 [entity] 对应的 [FilmModel] 预设。
         *
         * 通过 [FilmRollEntity.modelId] 与 [FilmModel.id] 的完全匹配来定位预设型号。
         *
         * @return 找到的 [FilmModel]；若 modelId 为 null、空白或未在列表中找到则返回 null。
         */
        fun findModelForEntity(entity: FilmRollEntity, list: List<FilmModel>): FilmModel? {
            // Only the entity side is trimmed, so a modelId of " m1 " matches a preset whose id is
            // exactly "m1".
            val trimmed = entity.modelId?.trim()
            if (trimmed != null && trimmed.isNotEmpty()) {
                return list.firstOrNull { it.id == trimmed }
            }
            return null
        }

        /**
         * 将以分为单位的金额格式化为 "¥x.xx" 形式的字符串。
         */
        fun formatPriceYuan(cents: Int): String {
            // For 1234 this gives "¥12.34" through the float branch. For 5 it gives "¥0.05"
            // through zero-padding, and 0 gives "¥0.00".
            return if (cents >= 100) {
                "¥%.2f".format(cents / 100.0)
            } else {
                "¥0." + "%02d".format(cents)
            }
        }

        /**
         * The generation is part of the key, so two generations of the same work id produce
         * different keys.
         */
        fun toWorkSpecKey(spec: WorkSpec) =
            WorkGenerationalId(spec.id, spec.generation)

        /**
         * 批量构建 [PaymentCreateOrderItemPayload] 列表。
         *
         * 遍历 [groups] 中的每个拍摄组，拼接展示标题、地址摘要、卷数、规格与型号，
         * 生成下单所需的行项目列表。若组未关联 [FilmModel] 预设，则跳过 ISO 附加。
         *
         * @param defaultScanProcess 组的扫描工艺为空时使用的默认值。
         * @param groups 所有拍摄组列表。
         * @param models 已加载的预设列表，用于补充 ISO 等信息。
         * @param includeSku 是否在摘要中带上扫描工艺与文件大小，并附带所选规格。
         * @return 构建完成的下单行项目列表。
         */
        fun buildOrderItems(
            defaultScanProcess: String,
            groups: List<RollGroupInfo>,
            models: List<FilmModel>,
            includeSku: Boolean
        ): ArrayList<PaymentCreateOrderItemPayload> {
            // Builds one payload per group, in group order. The first roll supplies the preset
            // lookup and the model id, and the roll count becomes the quantity. A group with no
            // rolls still yields a row with quantity 0 and a null model id.
            val list = ArrayList<PaymentCreateOrderItemPayload>(groups.size)
            for (m in groups) {
                val row = m.rolls
                val entity = row.firstOrNull()
                // This compares the untrimmed modelId, unlike findModelForEntity, which trims
                // before matching.
                val dto = models.firstOrNull { it.id == entity?.modelId }
                val sp = ArrayList<String>()
                sp.add(m.displayName)
                if (m.formatText.isNotBlank()) sp.add(m.formatText.trim())
                if (dto != null) {
                    val isoText = dto.isoDisplayText
                    if (isoText?.isNotBlank() == true) sp.add(isoText.trim())
                }
                // For example, displayName "R", formatText " 135 " and ISO text "400" give the
                // title "R / 135 / 400".
                val title = sp.joinToString(" / ")
                var spec = m.scanProcessText
                // Only an empty string falls back to the default; a whitespace-only scan process
                // is kept and later trimmed away by buildAddressSummary.
                if (spec.isEmpty()) spec = defaultScanProcess
                val addr = buildAddressSummary(m.processText, spec, m.fileSizeText, includeSku)
                val rawModelId = entity?.modelId?.trim()?.ifEmpty { null }
                // The SKU is sent only when includeSku is true and the selected id is not blank;
                // otherwise it is null.
                val skuId = m.selectedSkuId.takeIf { includeSku && !it.isNullOrBlank() }
                list.add(PaymentCreateOrderItemPayload(title, addr, row.size, skuId, rawModelId))
            }
            return list
        }

        /**
         * 构建用于订单展示的收件人摘要字符串。
         *
         * 将数量大于 0 的规格统计、收件人、手机号和收货地址以 " · " 分隔拼接。
         *
         * @param recipient 收件人。
         * @param phone 收件手机号。
         * @param address 收货地址。
         * @param specCounts 规格统计，第二项为规格名，第三项为份数。
         * @return 组装好的摘要字符串。
         */
        fun buildRecipientSummary(
            recipient: String,
            phone: String,
            address: String,
            specCounts: ArrayList<Triple<Any?, String, Int>>
        ): String {
            val infoParts = ArrayList<String>()
            // Entries are ordered by OrderComparator before filtering. Entries with a count of 0
            // or less, or a blank label, are dropped.
            for (triple in specCounts.sortedWith(OrderComparator(1.toByte()))) {
                val label = triple.component2()
                val count = triple.component3().toInt()
                if (count > 0 && !label.isBlank()) {
                    infoParts.add("${label}：${count}份")
                }
            }
            val rn = recipient.trim()
            if (rn.isNotEmpty()) infoParts.add("收件人：${rn}")
            val rp = phone.trim()
            if (rp.isNotEmpty()) infoParts.add("收件手机号：${rp}")
            val ra = address.trim()
            if (ra.isNotEmpty()) infoParts.add("收货地址：${ra}")

            // Given ("", "A", 2) and ("", "B", 0) with recipient " N " and empty phone and
            // address, the result is "A：2份 · 收件人：N". If everything is empty, the result is "".
            return infoParts.joinToString(" · ")
        }

        /**
         * Joins the trimmed non-empty parts with " · ". The second and third parts are included
         * only when withDetails is true, so ("P", "S", "F", false) gives "P".
         */
        fun buildAddressSummary(first: String, second: String, third: String, withDetails: Boolean): String {
            val tokens = ArrayList<String>()
            val title = first.trim()
            if (title.isNotEmpty()) tokens.add(title)
            if (withDetails) {
                val spec = second.trim()
                if (spec.isNotEmpty()) tokens.add(spec)
                val fileSize = third.trim()
                if (fileSize.isNotEmpty()) tokens.add(fileSize)
            }
            val res = tokens.joinToString(" · ")
            return res
        }

        /**
         * 读取本地文本文件内容（UTF-8，逐行拼接，不保留换行）。
         *
         * @param dir 文件所在目录
         * @param name 文件名
         * @return 文件内容字符串；文件不存在时返回 null
         */
        fun readFileText(dir: String, name: String): String? {
            // Close failures are swallowed, so the method returns null only when the file does not
            // exist. An empty file gives "".
            val sb = StringBuilder()
            var br: BufferedReader? = null
            try {
                val f = File(dir, name)
                if (!f.exists()) return null
                br = BufferedReader(InputStreamReader(FileInputStream(f), "UTF-8"))
                var line: String?
                while (br.readLine().also { line = it } != null) {
                    sb.append(line)
                }
            } catch (e: IOException) {
                // 读取出错时返回已读取的内容
            } finally {
                try {
                    br?.close()
                } catch (closeError: Throwable) {
                }
            }
            return sb.toString()
        }

        fun continuationToString(c: Continuation<*>): String {
            if (c is ContinuationSlot) return c.toString()
            // The string template calls c.toString(). If that call throws, the class name is used
            // in its place, and both forms end with the identity hash in hex.
            return try {
                "$c@${identityHashHex(c)}"
            } catch (throwable: Throwable) {
                "${c::class.java.name}@${identityHashHex(c)}"
            }
        }

        /**
         * Reads eight nibbles from the most significant one down through HexChars.digits, then
         * drops the leading zero digits. Zero is handled first because it would otherwise strip
         * down to an empty string. A negative value always keeps all eight digits, since its top
         * nibble is nonzero.
         */
        fun intToHex(value: Int): String {
            if (value == 0) return "0"
            val digits = HexChars.digits
            val a0 = digits[value shr 28 and 0xF]
            val a1 = digits[value shr 24 and 0xF]
            val a2 = digits[value shr 20 and 0xF]
            val a3 = digits[value shr 16 and 0xF]
            val a4 = digits[value shr 12 and 0xF]
            val a5 = digits[value shr 8 and 0xF]
            val a6 = digits[value shr 4 and 0xF]
            val a7 = digits[value and 0xF]
            val arr = charArrayOf(a0, a1, a2, a3, a4, a5, a6, a7)
            var start = 0
            // For 0x1A the array is six zeros followed by digits[1] and digits[10], so start stops
            // at 6 and two characters are returned.
            while (start < 8 && arr[start] == '0') start++
            return arr.concatToString(start, 8)
        }

        /**
         * 以品牌加型号名等文本为键建立镜头索引，只保留唯一对应一个镜头的键。
         */
        fun buildLensBrandIndex(list: List<LensModelDto>): Map<String, LensModelDto> {
            // If ids repeat, associateBy keeps the last lens for each id.
            val byId = list.associateBy { it.id }
            val mutableMap = LinkedHashMap<String, MutableSet<String>>()
            for (dto in list) {
                val rawBrands = listOfNotNull(
                    dto.serverDisplayBrand,
                    dto.subBrand,
                    dto.brand,
                    dto.brandEn,
                    dto.subBrandEn,
                )
                val expanded = ArrayList<String>(rawBrands.size)
                for (raw in rawBrands) {
                    expanded.add(raw.trim())
                }
                val brandCandidates = expanded
                    .filter { it.isNotEmpty() }
                    .distinct()
                val name = dto.name.trim()
                // Each lens contributes its server display name, passed through
                // RegexUtil.replaceAll with \s+ and a single space, plus "brand name" for each
                // distinct non-empty brand variant. The !in checks drop keys that repeat within
                // the same lens.
                val keys = buildList {
                    val fullTitle = RegexUtil.replaceAll(
                        "\\s+",
                        dto.serverDisplayName.orEmpty().trim(),
                        " "
                    )
                    if (fullTitle.isNotEmpty() && fullTitle !in this) add(fullTitle)
                    if (name.isNotEmpty()) {
                        for (brand in brandCandidates) {
                            val normalized = RegexUtil.replaceAll(
                                "\\s+",
                                "$brand $name".trim(),
                                " "
                            )
                            if (normalized.isNotEmpty() && normalized !in this) add(normalized)
                        }
                    }
                }
                // The value for each key is a set of ids, so a lens that yields the same key twice
                // is counted once.
                for (key in keys) mutableMap.getOrPut(key) { mutableSetOf() }.add(dto.id)
            }
            // Keys claimed by more than one lens id are discarded. If two lenses both yield "A
            // 50", neither can be found by that text. The LinkedHashMap keeps the keys in
            // first-seen order.
            return mutableMap
                .mapNotNull { (key, ids) ->
                    val id = ids.singleOrNull()
                    val lens = if (id != null) byId[id] else null
                    if (lens != null) key to lens else null
                }
                .toMap()
        }

        fun createPickerConfig(): PickVisualMediaRequest {
            val sdk = Build.VERSION.SDK_INT
            // MediaStore.getPickImagesMaxLimit is used only on API 33+, or on API 30+ with
            // extension version 2 or higher. Older devices get Int.MAX_VALUE as the limit.
            val maxLimit = if (sdk >= 33 ||
                (sdk >= 30 && AndroidVersion.getExtensionVersion() >= 2)
            ) {
                MediaStore.getPickImagesMaxLimit()
            } else {
                Int.MAX_VALUE
            }
            val kind = SelrotecHelpers2.KIND_ONE
            if (sdk >= 33 || (sdk >= 30 && AndroidVersion.getExtensionVersion() >= 2)) {
                MediaStore.getPickImagesMaxLimit()
            }
            val config = PickVisualMediaRequest.Builder()
            config.setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
            if (sdk >= 33 || (sdk >= 30 && AndroidVersion.getExtensionVersion() >= 2)) {
                MediaStore.getPickImagesMaxLimit()
            }
            // The builder keeps the last media type set, so the request picks images only, capped
            // at maxLimit.
            config.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
            config.setMaxItems(maxLimit)
            return config.build()
        }

        fun createDataStatus(): DataStatus = DataStatus()

        /**
         * OR-ing offset and byteCount catches a negative value in either with one test. Comparing
         * size - offset instead of adding avoids overflow. For size 10, offset 4 and byteCount 7,
         * 6 < 7 throws.
         */
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException(
                    "size=$size offset=$offset byteCount=$byteCount",
                )
            }
        }

        /**
         * Returns string codes: "0" for a null context, no active network or any other type, "1"
         * for mobile, and "2" or "3" for Wi-Fi.
         */
        fun getNetworkType(context: Context?): String {
            val networkType = context ?: return "0"
            val manager = networkType.getSystemService("connectivity") as ConnectivityManager
            val info = manager.activeNetworkInfo
            if (info != null) {
                val type = info.type
                if (type == ConnectivityManager.TYPE_MOBILE) return "1"
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return try {
                        // A simState of 1 is SIM_STATE_ABSENT, and a permission result of 0 is
                        // PERMISSION_GRANTED. "3" is returned only if a SIM is present, the
                        // permission is granted and mobile data is reported enabled.
                        val simAbsent = (networkType.getSystemService("phone") as TelephonyManager).simState == 1
                        val hasPermission = ContextCompat.checkSelfPermission(
                            networkType,
                            "android.permission.CHANGE_NETWORK_STATE",
                        ) == 0
                        // getMobileDataEnabled is reached by reflection. Any failure here,
                        // including a missing method, is recorded through ErrorLog and yields "2".
                        val method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
                        method.isAccessible = true
                        val mobileDataEnabled = method.invoke(manager) as Boolean
                        if (!simAbsent && hasPermission && mobileDataEnabled) "3" else "2"
                    } catch (e: Throwable) {
                        ErrorLog.record(e)
                        "2"
                    }
                }
            }
            return "0"
        }

        fun hasBundleKey(key: String, bundle: Bundle): Boolean = bundle.containsKey(key)

        /**
         * Uses System.identityHashCode, so an object's own hashCode override does not change the
         * result.
         */
        fun identityHashHex(value: Any?): String = Integer.toHexString(System.identityHashCode(value))

        /**
         * The 0x0f masks remove sign extension from the shift, so (byte)-1 maps to indices 15 and
         * 15. The result is always two characters.
         */
        fun byteToHex(x: Byte): String {
            val chars = HexChars.digits
            val array = chars[(x.toInt() shr 4) and 0x0f]
            val array2 = chars[x.toInt() and 0x0f]
            val charArray = charArrayOf(array, array2)
            return String(charArray)
        }

        /**
         * 按 TextInputLayout 与按钮合并后的状态刷新图标着色。
         */
        fun refreshIconDrawableState(layout: TextInputLayout, button: CheckableImageButton, tintList: ColorStateList?) {
            // Does nothing unless there is a drawable and the tint list is stateful. The color is
            // resolved once for the current combined state and applied as a single-color list, so
            // the icon keeps that color until this method runs again.
            val drawable = button.drawable
            if (drawable != null && tintList != null && tintList.isStateful) {
                val layoutState = layout.drawableState
                val buttonState = button.drawableState
                val length = layoutState.size
                // The layout states come first and the button states after them. For example, [a,
                // b] and [c] merge into [a, b, c], which is then passed to getColorForState.
                val merged = layoutState.copyOf(layoutState.size + buttonState.size)
                System.arraycopy(buttonState, 0, merged, length, buttonState.size)
                val color = tintList.getColorForState(merged, tintList.defaultColor)
                val mutated = drawable.mutate()
                mutated.setTintList(ColorStateList.valueOf(color))
                button.setImageDrawable(mutated)
            }
        }

        /**
         * 对按钮图标应用着色列表与着色模式。
         */
        fun applyIconTint(
            layout: TextInputLayout,
            button: CheckableImageButton,
            tintList: ColorStateList?,
            tintMode: PorterDuff.Mode?
        ) {
            // Mutating first keeps this tint off other drawables that share the same constant
            // state. A non-stateful list, including null, is passed through unchanged to
            // setTintList.
            var drawable: Drawable? = button.drawable
            if (drawable != null) {
                drawable = drawable.mutate()
                if (tintList != null && tintList.isStateful) {
                    val layoutState = layout.drawableState
                    val buttonState = button.drawableState
                    val length = layoutState.size
                    val merged = layoutState.copyOf(layoutState.size + buttonState.size)
                    System.arraycopy(buttonState, 0, merged, length, buttonState.size)
                    drawable.setTintList(ColorStateList.valueOf(tintList.getColorForState(merged, tintList.defaultColor)))
                } else {
                    drawable.setTintList(tintList)
                }
                if (tintMode != null) {
                    drawable.setTintMode(tintMode)
                }
            }
            // The drawable is set again only when mutate returned a different instance.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        /**
         * The long-click listener is not attached here; only whether it is null matters. The
         * button is focusable and important for accessibility when it has either kind of listener,
         * but clickable and pressable only with an ordinary click listener.
         */
        fun setIconClickable(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            val hasOnClickListeners = button.hasOnClickListeners()
            val hasLongClick = listener != null
            val focusable = hasOnClickListeners || hasLongClick
            button.isFocusable = focusable
            button.isClickable = hasOnClickListeners
            button.setPressable(hasOnClickListeners)
            button.isLongClickable = hasLongClick
            button.importantForAccessibility =
                if (focusable) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        fun setMaxElevation(host: androidx.cardview.widget.CardView, elevation: Float) {
            // The card's drawable, its insets and padding follow the new maximum elevation.
            host.maxCardElevation = elevation
        }

        /**
         * No bounds checks are done, so callers must keep both ranges inside their arrays or an
         * index exception is thrown. A byteCount of 0 returns true.
         */
        fun regionMatches(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
            for (i in 0 until byteCount) {
                if (a[aOffset + i] != b[bOffset + i]) return false
            }
            return true
        }

        /**
         * Value 4 and any other unlisted value map to CENTER.
         */
        fun scaleTypeFromInt(intValue: Int): ImageView.ScaleType {
            return when (intValue) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        /**
         * rect is the source and rect2 the candidate. This is true when the candidate lies wholly
         * in the given direction. For direction 17 (left), the candidate's left edge must be left
         * of the source's left edge, and the source must extend right of the candidate.
         */
        fun isFullyInDirection(direction: Int, rect: Rect, rect2: Rect): Boolean {
            return when (direction) {
                17 -> (rect.right > rect2.right || rect.left >= rect2.right) && rect.left > rect2.left
                33 -> (rect.bottom > rect2.bottom || rect.top >= rect2.bottom) && rect.top > rect2.top
                66 -> (rect.left < rect2.left || rect.right <= rect2.left) && rect.right < rect2.right
                130 -> (rect.top < rect2.top || rect.bottom <= rect2.top) && rect.bottom < rect2.bottom
                else -> {
                    Logger2.reportIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    false
                }
            }
        }

        /**
         * This is the distance from the source's leading edge to the candidate's facing edge,
         * clamped at 0. For direction 17, a source left of 100 and a candidate right of 80 give
         * 20, and an overlap gives 0.
         */
        fun getGapInDirection(direction: Int, rect: Rect, rect2: Rect): Int {
            return when (direction) {
                17 -> max(0, rect.left - rect2.right)
                33 -> max(0, rect.top - rect2.bottom)
                66 -> max(0, rect2.left - rect.right)
                130 -> max(0, rect2.top - rect.bottom)
                else -> {
                    Logger2.reportIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    0
                }
            }
        }

        /**
         * Values that are already wrapped are returned as is, which prevents double wrapping.
         * Other values are wrapped according to whether they implement Serializable.
         */
        fun wrapSerializable(serializable: ValueHolder2): ValueHolder2 {
            return when (serializable) {
                is NonSerializableWrapper -> serializable
                is SerializableWrapper -> serializable
                is Serializable -> SerializableWrapper(serializable)
                else -> NonSerializableWrapper(serializable)
            }
        }

        /**
         * Measures the center offset across the direction of travel. For up or down it compares
         * horizontal centers, so spans 0–10 and 20–40 give |5 − 30| = 25.
         */
        fun getCenterDistanceInDirection(direction: Int, rect: Rect, rect2: Rect): Int {
            when (direction) {
                33, 130 -> {
                    return java.lang.Math.abs((rect.width() / 2) + rect.left - ((rect2.width() / 2) + rect2.left))
                }

                17, 66 -> {
                    return java.lang.Math.abs((rect.height() / 2) + rect.top - ((rect2.height() / 2) + rect2.top))
                }

                else -> {
                    Logger2.reportIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    return 0
                }
            }
        }

        /**
         * Compares the spans perpendicular to travel, and edges that only touch count as overlap.
         * For 17 and 66, vertical ranges 0–10 and 10–20 overlap.
         */
        fun isOverlappingInDirection(direction: Int, rect: Rect, rect2: Rect): Boolean {
            return when (direction) {
                17, 66 -> rect2.bottom >= rect.top && rect2.top <= rect.bottom
                33, 130 -> rect2.right >= rect.left && rect2.left <= rect.right
                else -> {
                    Logger2.reportIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    false
                }
            }
        }

        /**
         * This is true when rect2 should beat rect3 as the focus target from the source rect. It
         * returns false at once unless rect2 overlaps the source's perpendicular band and rect3
         * does not.
         */
        fun isBestCandidate(direction: Int, rect: Rect, rect2: Rect, rect3: Rect): Boolean {
            val overlaps2 = isOverlappingInDirection(direction, rect, rect2)
            if (isOverlappingInDirection(direction, rect, rect3) || !overlaps2) {
                return false
            }
            val isAhead = when (direction) {
                17 -> rect.left < rect3.right
                33 -> rect.top < rect3.bottom
                66 -> rect.right > rect3.left
                130 -> rect.bottom > rect3.top
                else -> {
                    Logger2.reportIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    return false
                }
            }
            // rect3 does not lie wholly beyond the source's leading edge, so the overlapping rect2
            // wins.
            if (isAhead) return true
            // 水平方向直接认为更优；竖直方向再比较间距
            if (direction != 17 && direction != 66) {
                // For up or down, rect2 loses when its gap is at least the distance to rect3's far
                // edge. With direction 33 and a source top of 100, a rect2 bottom of 60 gives a
                // gap of 40. A rect3 top of 70 gives b = 30, and since 40 ≥ 30 the result is
                // false.
                val copyOf = getGapInDirection(direction, rect, rect2)
                val b = when (direction) {
                    17 -> rect.left - rect3.left
                    33 -> rect.top - rect3.top
                    66 -> rect3.right - rect.right
                    130 -> rect3.bottom - rect.bottom
                    else -> {
                        Logger2.reportIllegalArgument("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                        return false
                    }
                }
                if (copyOf >= max(1, b)) return false
            }
            return true
        }

        /**
         * A non-blank SKU spec text is used on its own. Otherwise the untrimmed non-blank process,
         * scan and file-size texts are joined with " · ", so only "P" and "F" give "P · F".
         */
        fun getDisplayAddress(model: RollGroupInfo): String {
            val info = model.skuSpecDisplayText
            val parts = model.fileSizeText
            val listOf = model.scanProcessText
            val pair = model.processText
            return when {
                !info.isNullOrBlank() -> info
                else -> {
                    val arrayList = java.util.ArrayList<String>()
                    if (pair.isNotBlank()) {
                        arrayList.add(pair)
                    }
                    if (listOf.isNotBlank()) {
                        arrayList.add(listOf)
                    }
                    if (parts.isNotBlank()) {
                        arrayList.add(parts)
                    }
                    arrayList.joinToString(" \u00b7 ")
                }
            }
        }

        /**
         * 递归遍历 [path] 下的所有子项并逐个产出；[postorder] 为 true 时先产出子项再产出自身。
         * [followSymlinks] 为 true 时跟随符号链接，并通过 [stack] 检测循环。
         */
        suspend fun SequenceScope<Path>.walkDirectoryTree(
            fileSystem: FileSystem,
            stack: ArrayDeque<Path>,
            path: Path,
            followSymlinks: Boolean,
            postorder: Boolean
        ) {
            // In preorder a path is yielded before anything is listed. A path that cannot be
            // listed, such as a file, yields only itself.
            if (!postorder) yield(path)
            val children = fileSystem.listOrNull(path) ?: emptyList()
            if (children.isNotEmpty()) {
                var symlinkPath = path
                var symlinkCount = 0
                while (true) {
                    // The stack holds every directory currently being walked. If a link chain
                    // reaches one of them while links are followed, an IOException is thrown. For
                    // example, if /b/c links to /b, the walk of /b/c resolves to /b, which is
                    // already on the stack.
                    if (followSymlinks && stack.contains(symlinkPath)) {
                        throw java.io.IOException(StringConcat.prefixed(path, "symlink cycle at "))
                    }
                    val target = fileSystem.metadata(symlinkPath).symlinkTarget
                    val resolved = if (target == null) {
                        null
                    } else {
                        // A link target is resolved against the link's parent. The loop follows
                        // the chain until it reaches an entry that is not a link.
                        symlinkPath.parent!!.resolve(target, false)
                    }
                    if (resolved == null) {
                        // Without followSymlinks, a path that was itself a link is yielded but not
                        // descended into. A real directory is still descended.
                        if (!followSymlinks && symlinkCount != 0) {
                            break
                        }
                        // The stack is pushed before the children are walked and popped in
                        // finally, so the cycle check sees exactly the current ancestors even if a
                        // recursive walk throws.
                        stack.addLast(symlinkPath)
                        try {
                            for (child in children) {
                                walkDirectoryTree(fileSystem, stack, child, followSymlinks, postorder)
                            }
                        } finally {
                            stack.removeLast()
                        }
                        break
                    }
                    symlinkCount++
                    symlinkPath = resolved
                }
            }
            if (postorder) yield(path)
        }

        /**
         * Returns the first argument that is not null. When both are null it calls Log2.throwNpe
         * and returns null if that call returns.
         */
        fun firstNonNull(first: Any?, second: Any?): Any? {
            return if (first != null) first else if (second != null) {
                second
            } else {
                Log2.throwNpe("Both parameters are null")
                null
            }
        }
    }

    /**
     * The size bounds let callers reserve output space before encoding.
     */
    abstract fun minEncodedSize(): Int

    abstract fun maxEncodedSize(): Int

    /**
     * By default equality is derived from compareBytes, so subclasses get matching for free and
     * can override it with a faster check.
     */
    open fun matchesBytes(bytes: ByteArray, offset: Int, length: Int): Boolean =
        compareBytes(bytes, offset, length) == 0

    abstract fun compareBytes(bytes: ByteArray, offset: Int, length: Int): Int

    abstract fun canEncodeRange(first: Int, second: Int): Boolean

    abstract fun canDecodeRange(first: Int, second: Int): Boolean

    abstract fun decodeToString(bytes: ByteArray, offset: Int, length: Int): String

    abstract fun encodeToBytes(input: String, output: ByteArray, offset: Int, length: Int): Int
}
