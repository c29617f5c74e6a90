/*
 * Gathers unrelated static helpers in a companion object beside an abstract base class whose byte
 * variant can switch hashCode and toString to a class-name form. Several helpers read settings
 * from named SharedPreferences files (campaign JSON, sync constraints, a locale override, the
 * colour scheme) and fall back to a default or null when a value is missing or malformed. Others
 * walk or tag views, lift a dragged RecyclerView item above its siblings, parse receipt text split
 * on " · ", shift colour bit pairs, double a 16-byte block, and build a Handler or a device id.
 * Apart from stored preferences and view tags, the helpers keep no shared state;
 * findSavedStateOwner reads the tag that setSavedStateOwner writes.
 */
package unnamed

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewParent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.ShapePath
import com.selrotec.R
import com.selrotec.data.model.Lab
import com.selrotec.data.remote.MarketingCampaignConfigDto
import com.selrotec.data.sync.cloudproxy.CloudProxyBackfillWorker
import com.google.gson.Gson
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Random
import kotlin.math.pow
import kotlin.reflect.KClass

/**
 * Static utility methods; instances carry a [variant] that selects the
 * behaviour of [hashCode] and [toString].
 */
abstract class SelrotecUtils3(@JvmField val variant: Byte) {

    /**
     * Variant 15 hashes the same simple class name that toString returns, so two instances of one
     * subclass with that variant get equal hash codes; other variants keep identity hashing.
     */
    override fun hashCode(): Int {
        when (variant.toInt()) {
            15 -> return toString().hashCode()
            else -> return super.hashCode()
        }
    }

    /**
     * 在 [path] 上从 (0, scale * radius) 开始一段 180°/90° 的路径，并连线到 (scale * radius, 0)。
     */
    open fun buildCornerPath(path: ShapePath, scale: Float, radius: Float) {
        // The corner size is radius times scale; for example, radius 8 and scale 0.5 give 4.
        val size = radius * scale
        path.reset(0.0f, size, 180.0f, 90.0f)
        val sin = Math.sin(Math.toRadians(90.0))
        val length = size.toDouble()
        // sin(90°) is 1 and sin(0°) is 0, so the line ends at (size, 0). With size 4 the path runs
        // straight from (0, 4) to (4, 0), a diagonal cut rather than an arc.
        path.lineTo((sin * length).toFloat(), (Math.sin(Math.toRadians(0.0)) * length).toFloat())
    }

    override fun toString(): String {
        when (variant.toInt()) {
            15 -> {
                // KClass.simpleName is null for anonymous classes, so with variant 15 the !! below
                // throws for an anonymous subclass.
                val simpleName = this::class.simpleName
                return simpleName!!
            }
            else -> return super.toString()
        }
    }

    abstract fun handleError(p0: Throwable)

    abstract fun handleProvider(p0: ViewModelProvider)

    companion object {
        // Indexed by the power of 1024 that formatByteSize computes; the array's size caps the
        // largest unit at GB.
        @JvmField
        val SIZE_UNITS = arrayOf("B", "KB", "MB", "GB")

        // 读取计数值，加一后写回，并返回新值。
        @JvmStatic
        @Synchronized
        fun incrementStoredCounter(context: Context?, key: String?): Long {
            // Any failure here gives 0: a null context or key, an empty stored string, or text
            // that is not a number. The next value is then 1. For example, a stored "41" yields
            // 42.
            val current = runCatching {
                SelrotecHelpers.getEncryptedPreference(null, context!!, key!!, null)
                    ?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
            }.getOrElse { 0L }
            val next = current + 1L
            // A failed write is swallowed, and the incremented value is still returned, so the
            // caller may see a number that was not persisted. @Synchronized on the companion
            // serialises concurrent read-increment-write cycles in this process.
            runCatching {
                SelrotecHelpers.putEncryptedPreference(null, context!!, key!!, next.toString())
            }
            return next
        }

        @JvmStatic
        fun getCloudUuid(): String? {
            val nullHash: Int = StringUtils2.NULL_HASH
            // Two system properties are tried in turn; the second is read only when the first is
            // null or empty.
            var sysCloudUUID: String? = AppUtils.getSystemProperty("ro.aliyun.clouduuid")
            if (sysCloudUUID.isNullOrEmpty()) {
                sysCloudUUID = AppUtils.getSystemProperty("ro.sys.aliyun.clouduuid")
            }
            if (sysCloudUUID.isNullOrEmpty()) {
                // Reset to "" before the reflective call, so a thrown exception leaves an empty
                // value. If the call itself returns null, the value becomes null. Either case
                // reaches the random fallback.
                sysCloudUUID = ""
                try {
                    sysCloudUUID =
                        Class.forName("com.yunos.baseservice.clouduuid.CloudUUID").getMethod("getCloudUUID").invoke(null) as String?
                } catch (ignore: Exception) {
                }
            }
            if (StringUtils2.isNullOrEmpty(sysCloudUUID)) {
                // The fallback packs four 32-bit values into 16 bytes: seconds since the epoch,
                // the low 32 bits of nanoTime, and two random ints, then Base64-encodes them.
                // Nothing here stores the result, so every call that reaches this branch builds a
                // new id.
                val sechis = (System.currentTimeMillis() / 1000L).toInt()
                val schis = System.nanoTime().toInt()
                val mash1 = Random().nextInt()
                val mash2 = Random().nextInt()
                val array = CollectionFilter.toBytes(sechis)
                val array2 = CollectionFilter.toBytes(schis)
                val array3 = CollectionFilter.toBytes(mash1)
                val array4 = CollectionFilter.toBytes(mash2)
                val bytes = ByteArray(16)
                System.arraycopy(array, 0, bytes, 0, 4)
                System.arraycopy(array2, 0, bytes, 4, 4)
                System.arraycopy(array3, 0, bytes, 8, 4)
                System.arraycopy(array4, 0, bytes, 12, 4)
                sysCloudUUID = SelrotecHelpers.base64EncodeToString(bytes)
            }
            return sysCloudUUID
        }

        /**
         * 解析键值对值，去除引号
         */
        @JvmStatic
        fun parseQuotedValue(line: String): String? {
            // Only the text between the first and second "=" is returned. "a=b=c" gives "b".
            // "key=" gives null, because the trailing empty piece is dropped. "k=\"v\"" gives v
            // with every quote removed. Surrounding whitespace is not trimmed.
            val parts = line.split("=").dropLastWhile { it.isEmpty() }
            if (parts.size > 1) {
                var value = parts[1]
                if (value.contains("\"")) {
                    value = value.replace("\"", "")
                }
                return value
            }
            return null
        }

        // Every call throws, so callers must not rely on a result.
        @JvmStatic
        fun computeDiff(gc: SelrotecUtils): DiffResult {
            // RecyclerView's Myers diff over the callback's two lists; it ran only inside that
            // library.
            throw UnsupportedOperationException("library-internal: DiffUtil computeDiff")
        }

        @JvmStatic
        fun getActiveCampaign(
            context: Context,
            slot: String
        ): MarketingCampaignConfigDto? {
            // Each check below returns null instead of throwing: no cached JSON, JSON Gson cannot
            // parse, a disabled config, a blank campaign id, start or end text that is not an
            // ISO-8601 instant, the current time outside the window, or a slot the config does not
            // list.
            val prefs = context.getSharedPreferences("selrotec_marketing_campaign", Context.MODE_PRIVATE)
            val cached = prefs.getString("active_config", null) ?: return null
            val cfg = runCatching {
                Gson().fromJson(
                    cached,
                    MarketingCampaignConfigDto::class.java
                )
            }.getOrNull() ?: return null
            if (!cfg.enabled || cfg.campaignId.isBlank()) return null
            val now = Instant.now()
            val startAt = try {
                Instant.parse(cfg.startAt)
            } catch (e: DateTimeParseException) {
                null
            } ?: return null
            val endAt = try {
                Instant.parse(cfg.endAt)
            } catch (e: DateTimeParseException) {
                null
            } ?: return null
            // isBefore and isAfter make both ends of the window inclusive, so a campaign is active
            // exactly at startAt and at endAt.
            if (now.isBefore(startAt) || now.isAfter(endAt)) return null
            if (slot !in cfg.slots) return null
            return cfg
        }

        /**
         * 将 0x303030 范围内的标志位右移两位；[isHeightBottom] 非 0 时先右移一位，
         * 移出该范围的位原样保留，其余再右移两位。
         */
        @JvmStatic
        fun shiftColorBitsRight(pixel: Int, isHeightBottom: Int): Int {
            // The mask picks bits 4–5 of each of the three low bytes. With the flag 0, each set
            // pair drops two places into bits 2–3 of the same byte: 0x30 becomes 0x0C, and pixels
            // with no masked bits return unchanged.
            val higherToLower = pixel and 0x00303030
            if (higherToLower == 0) {
                return pixel
            }

            val keep = pixel and higherToLower.inv()
            val newLower: Int
            if (isHeightBottom == 0) {
                newLower = higherToLower shr 2
            } else {
                // With a non-zero flag, bits first move down one place. Any that are still inside
                // the mask move down two more, and the rest stay where they landed. Traced: 0x30
                // gives 0x18; 0x10 is in the mask and becomes 0x04, 0x08 stays, so the result is
                // 0x0C. 0x20 becomes 0x04.
                val higherMoved = higherToLower shr 1
                val lowerBits = (higherMoved and 0x00303030) shr 2
                val higherKeep = higherMoved and 0x00303030.inv()
                return keep or lowerBits or higherKeep
            }
            return keep or newLower
        }

        /**
         * 将 0x0C0C0C 范围内的标志位左移两位；[isHeightBottom] 非 0 时先左移一位，
         * 移出该范围的位原样保留，其余再左移两位。
         */
        @JvmStatic
        fun shiftColorBitsLeft(pixel: Int, isHeightBottom: Int): Int {
            // The mirror of shiftColorBitsRight on bits 2–3 of each low byte. With the flag 0, a
            // set pair moves up two places: 0x0C becomes 0x30. Bits outside the mask are kept
            // through the keep value.
            val higherToLower = pixel and 0x000C0C0C
            if (higherToLower == 0) {
                return pixel
            }

            val keep = pixel and higherToLower.inv()
            val newLower: Int
            if (isHeightBottom == 0) {
                newLower = higherToLower shl 2
            } else {
                val higherMoved = higherToLower shl 1
                // Infix calls bind left to right, so this masks first and then shifts. Traced with
                // a non-zero flag: 0x04 gives 0x08, which is still masked and becomes 0x20. 0x08
                // gives 0x10, which is outside the mask and stays 0x10.
                val lowerBits = higherMoved and 0x000C0C0C shl 2
                val higherKeep = higherMoved and 0x000C0C0C.inv()
                return keep or lowerBits or higherKeep
            }
            return keep or newLower
        }

        @JvmStatic
        fun createHandler(looper: Looper): Handler? {
            // From API 28 the factory is used. Earlier versions reach the Handler(Looper,
            // Callback, boolean) constructor by reflection, passing true as the boolean.
            if (Build.VERSION.SDK_INT >= 28) {
                return HandlerFactory.createAsync(looper)
            } else {
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE
                    )
                    return constructor.newInstance(looper, null, true)
                } catch (e: IllegalAccessException) {
                    // Access, instantiation and lookup failures are only logged, and control falls
                    // through to a plain Handler(looper).
                    Log.w(
                        "HandlerCompat",
                        "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                        e
                    )
                } catch (e: InstantiationException) {
                    Log.w(
                        "HandlerCompat",
                        "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                        e
                    )
                } catch (e: NoSuchMethodException) {
                    Log.w(
                        "HandlerCompat",
                        "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // A RuntimeException or Error thrown inside the constructor is rethrown
                    // unchanged. Any other cause goes to CoroutineCompletionHelper.propagate, and
                    // null is returned if that call comes back.
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    if (cause is Error) {
                        throw cause
                    }
                    CoroutineCompletionHelper.propagate(cause)
                    return null
                }
                return Handler(looper)
            }
        }

        @JvmStatic
        fun doubleBlock(block: ByteArray): ByteArray? {
            // A block that is not 16 bytes is reported through Logger2.fail; if that returns, the
            // result is null.
            if (block.size != 16) {
                Logger2.fail("value must be a block.")
            } else {
                val dbl = ByteArray(16)
                for (i in 0..15) {
                    // Each byte shifts left one bit and takes the top bit of the next byte as its
                    // new low bit, so the whole block shifts as one 128-bit big-endian number.
                    dbl[i] = (block[i].toInt() shl 1 and 254).toByte()
                    if (i < 15) {
                        dbl[i] = (dbl[i].toInt() or ((block[i + 1].toInt() shr 7) and 1)).toByte()
                    }
                }
                // block[0] is signed, so shr 7 gives -1 when its top bit is set and 0 otherwise.
                // Masking with 135 then XORs 135 into the last byte only when a bit fell off the
                // top. Example: a block that is all zero except block[0] = 0x80 yields zeros with
                // dbl[15] = 135.
                dbl[15] = (dbl[15].toInt() xor ((block[0].toInt() shr 7) and 135).toByte().toInt()).toByte()
                return dbl
            }
            return null
        }

        @JvmStatic
        fun deserializerErrorMessage(name: String?, decoder: ValueDecoder): String {
            // The decoder's runtime simple class name is quoted in the message, so it shows which
            // decoder was actually passed.
            return "Cannot deserialize " + name + " with '" + decoder::class.simpleName +
                "'. This serializer can only be used with SavedStateDecoder. Use 'decodeFromSavedState' instead."
        }

        @JvmStatic
        fun serializerErrorMessage(name: String?, encoder: ValueEncoder): String {
            return "Cannot serialize " + name + " with '" + encoder::class.simpleName +
                "'. This serializer can only be used with SavedStateEncoder. Use 'encodeToSavedState' instead."
        }

        @JvmStatic
        fun scheduleCloudProxyBackfill(context: Context, clearRetries: Int) {
            // Both preferences come from the "sync_prefs" file. With Wi-Fi-only set, the job waits
            // for an unmetered network; otherwise any connection is enough.
            val prefs = context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)
            val wifiOnly = prefs.getBoolean("syncWifiOnly", true)
            val pauseOnLowBattery = prefs.getBoolean("syncPauseOnLowBattery", true)
            // Both preferences default to true when unset.
            val constraints = Constraints(
                requiredNetworkType = if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED,
                requiresBatteryNotLow = pauseOnLowBattery,
            )
            val request = OneTimeWorkRequest.Builder(CloudProxyBackfillWorker::class.java).setConstraints(constraints).build()
            // The unique name makes repeat calls act on the same work, and clearRetries, the
            // ExistingWorkPolicy counted from 1 (4 is APPEND_OR_REPLACE), decides what happens to
            // a queued one.
            WorkManager.getInstance(context).enqueueUniqueWork("cloud_proxy_backfill", ExistingWorkPolicy.entries[clearRetries - 1], request)
        }

        @JvmStatic
        suspend fun awaitUnit(requester: PagedRequester, key: String) {
            // Suspends until the request completes with the default empty context; its result is
            // discarded.
            requester.request(key, EmptyContext.DEFAULT)
        }

        /**
         * 获取当前设置的语言：优先调试覆盖值，其次已保存的语言，最后系统语言
         */
        @JvmStatic
        fun getEffectiveLocale(context: Context): String {
            val legacyPrefs = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)
            // A whitespace-only override trims to empty and is ignored, so the saved language is
            // used next, then the system tag.
            val locale = legacyPrefs.getString("debug_override_locale", null)?.trim().takeIf { !it.isNullOrEmpty() }
            if (!locale.isNullOrEmpty()) {
                return locale
            }

            val stored = LanguageManager.loadSavedLanguage(context)
            return if (!stored.isNullOrEmpty()) stored else LanguageManager.getSystemLanguageTag()
        }

        /**
         * 获取当前应该使用的主题标识（浅色/深色）。
         */
        @JvmStatic
        fun getThemeName(context: Context): String {
            return if (isDarkTheme(context)) "dark" else "light"
        }

        /**
         * 格式化字节大小
         */
        @JvmStatic
        fun formatByteSize(bytes: Long): String {
            // Zero and negative sizes both give "0 B", which also keeps the logarithm below away
            // from non-positive input.
            if (bytes <= 0) return "0 B"

            // The unit index is the floor of log base 1024, capped at the last unit. For example,
            // 1536 gives about 1.06, so index 1 and "1.5 KB". 1023 gives "1023.0 B", and sizes
            // beyond the GB range stay in GB with a large number.
            val digitGroups = (kotlin.math.ln(bytes.toDouble()) / kotlin.math.ln(1024.0)).toInt().coerceAtMost(SIZE_UNITS.size - 1)

            // String.format uses the default locale here, so the decimal separator may be a comma.
            return String.format(
                "%.1f %s",
                bytes / 1024.0.pow(digitGroups.toDouble()),
                SIZE_UNITS[digitGroups]
            )
        }

        @JvmStatic
        fun findSavedStateOwner(view: View?): SavedStateRegistryOwner? {
            var current: View? = view
            // Starts with the view itself, so the nearest tagged view wins. The walk stops when a
            // parent is not a View, such as the root of the hierarchy, and then returns null.
            while (current != null) {
                val tag = current.getTag(R.id.view_tree_saved_state_registry_owner)
                val owner = tag as? SavedStateRegistryOwner
                if (owner != null) return owner
                val parent: ViewParent? = current.parent
                current = parent as? View
            }
            return null
        }

        @JvmStatic
        fun getViewModel(viewModelStoreOwner: ViewModelStoreOwner?): AppViewModel? {
            // viewModelStoreOwner must be non-null, or !! throws. The key joins a fixed prefix
            // with the class's qualified name, so lookups for AppViewModel through the same store
            // use one key.
            val factory = ViewModelFactoryHolder.factory
            val extras = ModelCreationExtras.DEFAULT
            val provider = ViewModelProvider(viewModelStoreOwner!!.viewModelStore, factory, extras)
            val modelClass: KClass<AppViewModel> = AppViewModel::class
            val qualifiedName = modelClass.qualifiedName
            if (qualifiedName != null) {
                return provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName,
                    modelClass
                ) as AppViewModel
            }
            Logger2.fail("Local and anonymous classes can not be ViewModels")
            return null
        }

        /**
         * 检查当前主题是否为深色（读取 SharedPreferences 中的设置，"system" 时跟随系统）
         */
        @JvmStatic
        fun isDarkTheme(context: Context): Boolean {
            val sharedPrefs = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)
            // The stored value is trimmed and case-normalised with Locale.US. Only "dark" and
            // "light" force a theme; "system", a missing value or any other text follows the
            // device.
            val colorScheme = sharedPrefs.getString("app_color_scheme", "system") ?: "system"
            val normalized = TextHelpers.normalizeCase(Locale.US, colorScheme.trim(), Locale.US)
            return when (normalized) {
                "dark" -> true
                "light" -> false
                else -> isSystemDarkMode(context)
            }
        }

        /**
         * 检查系统深色模式
         */
        private fun isSystemDarkMode(context: Context): Boolean {
            // Only the night bits of uiMode are compared, so the other mode flags do not affect
            // the result.
            return (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        }

        @JvmStatic
        fun drawItemOverlay(view: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, active: Boolean) {
            val statusBarInsetTop = viewHolder.itemView

            // The raise happens once per drag: the saved-elevation tag marks it as done, and later
            // calls only move the item.
            if (active && statusBarInsetTop.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                var originalElevation = ViewCompatElevation.getElevation(statusBarInsetTop)
                var statusBarInsetStart = 0.0f

                run {
                    var leftStatusBarSize = 0
                    val attachedViewIdx = view.childCount

                    // Finds the highest elevation among the other attached children. For example,
                    // siblings at 2 and 4 put the dragged item at 5; with no other children it
                    // gets 1.
                    while (leftStatusBarSize < attachedViewIdx) {
                        val statusBarInsetLeft = view.getChildAt(leftStatusBarSize)
                        if (statusBarInsetLeft !== statusBarInsetTop) {
                            val elevation = ViewCompatElevation.getElevation(statusBarInsetLeft)
                            if (elevation > statusBarInsetStart) {
                                statusBarInsetStart = elevation
                            }
                        }
                        ++leftStatusBarSize
                    }
                }
                ViewCompatElevation.setElevation(statusBarInsetTop, statusBarInsetStart + 1.0f)
                // The pre-drag elevation is kept in the tag so it can be restored later.
                statusBarInsetTop.setTag(R.id.item_touch_helper_previous_elevation, originalElevation)
            }

            // The translation is applied on every call, active or not.
            statusBarInsetTop.translationX = dX
            statusBarInsetTop.translationY = dY
        }

        /**
         * 解析扫描信息：时间、减迫冲档位、扫描仪型号与其余选项
         * @return ParsedReceiptProcess(时间, 档位, 扫描仪型号, 其余选项)
         */
        @JvmStatic
        fun parseScanInfo(info: String, lab: Lab?): ParsedReceiptProcess {
            val trimmed = info.trim()
            // Blank input gives the "--" time, level 0 and empty camera and options.
            if (trimmed.isEmpty()) return ParsedReceiptProcess("--", 0, "", "")

            val rawParts = trimmed.split(" · ")
            val parts = ArrayList<String>(rawParts.size)
            for (part in rawParts) {
                TextHelpers.addNormalized(part, parts)
            }
            // The first part is taken as the time. The correction level is the first part that
            // parseCorrectionLevel accepts, or 0 when none does.
            val time = parts.firstOrNull()?.takeIf { it.isNotEmpty() } ?: "--"
            val levels = ArrayList<Int>()
            for (part in parts) {
                val level = parseCorrectionLevel(part)
                if (level != null) {
                    levels.add(level)
                }
            }
            val correctionLevel = levels.firstOrNull() ?: 0
            val labModels = (lab?.scannerModels ?: emptyList()).map { it.name }
            var camera = ""
            if (labModels.isNotEmpty()) {
                // Lab models are tried in the lab's own order and must match a whole part exactly.
                // "相机翻拍" is used only when no model matched.
                val matchedCamera = labModels.firstOrNull { parts.contains(it) }
                if (matchedCamera != null) {
                    camera = matchedCamera
                }
            }
            if (camera.isEmpty() && parts.contains("相机翻拍")) {
                camera = "相机翻拍"
            }
            val promos = ArrayList<String>()
            // Example: "T · 减迫冲 2 · M · 大(x) · P · 回寄底片 · Q" with lab model M gives time T, level
            // 2, camera M and options "P". The 大( part is skipped, and Q is never reached because
            // of the stop prefix.
            for (part in parts.drop(1)) {
                // Parts equal to the time text or that parse as a level are skipped, even when
                // they are not in first position.
                if (parseCorrectionLevel(part) != null || part == time) {
                    continue
                }
                // 遇到回寄、格式或收件信息时停止
                if (part.startsWith("回寄底片") ||
                    part.startsWith("回寄暗盒") ||
                    part.startsWith("增加无损格式") ||
                    part.startsWith("收件人：") ||
                    part.startsWith("收件手机号：") ||
                    part.startsWith("收货地址：")
                ) {
                    break
                }
                // The matched camera and the 小/大 size tokens, bare or followed by "(", are left
                // out of the options text.
                if (part != camera &&
                    part != "小" &&
                    part != "大" &&
                    !part.startsWith("小(") &&
                    !part.startsWith("大(")
                ) {
                    promos.add(part)
                }
            }
            return ParsedReceiptProcess(time, correctionLevel, camera, promos.joinToString(" · "))
        }

        /** 解析减迫冲档位标签例如：
        - "迫冲" -> 1
        - "不迫冲" -> 0
        - "减迫冲 1" -> 1
        - "减迫冲 2" -> 2
        - "减迫冲 -1" -> -1
        - "减迫冲 -2" -> -2
        - "减迫冲 否" -> 0
         */
        @JvmStatic
        fun parseCorrectionLevel(raw: String): Int? = when {
            raw == "迫冲" -> 1
            raw == "不迫冲" -> 0
            // The raw string is not trimmed, so a leading space or "减迫冲" without the following
            // space gives null. Only the text after the prefix is trimmed.
            raw.startsWith("减迫冲 ") -> when (raw.removePrefix("减迫冲 ").trim()) {
                "1" -> 1
                "2" -> 2
                "-1" -> -1
                "-2" -> -2
                "否" -> 0
                else -> null
            }
            else -> null
        }

        @JvmStatic
        fun findSavedStateRegistryOwner(view: View?): SavedStateRegistryOwner? = findSavedStateOwner(view)

        @JvmStatic
        fun parseCampaign(context: Context, slot: String): MarketingCampaignConfigDto? = getActiveCampaign(context, slot)

        @JvmStatic
        fun errorCannotSerialize(name: String?, encoder: ValueEncoder): String = serializerErrorMessage(name, encoder)

        @JvmStatic
        fun errorCannotDeserialize(name: String?, decoder: ValueDecoder): String = deserializerErrorMessage(name, decoder)

        @JvmStatic
        fun setSavedStateOwner(view: View, owner: SavedStateRegistryOwner?) {
            // A null owner clears the tag, so findSavedStateOwner then continues past this view to
            // its parents.
            view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
        }
    }
}
