package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.LocaleList
import android.os.Parcelable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.work.Logger
import androidx.work.WorkerParameters
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.selrotec.R
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.core.content.ContextCompat
import androidx.work.ListenableWorker
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Abstract so a subclass can override createWorker2; the companion helpers need no instance.
 */
abstract class AlertDialogs : UtilityContract {

    companion object {
        /**
         * Attribute id arrays for vector, group, path, clip-path, drawable and animated-vector
         * elements. With obtainStyledAttributes, a value's index in the returned TypedArray equals
         * the attribute's position in the array passed in, so reordering an array shifts those
         * indexes.
         */
        val vectorDrawableAttrs: IntArray = intArrayOf(
            android.R.attr.name, android.R.attr.tint, android.R.attr.height,
            android.R.attr.width, android.R.attr.alpha, android.R.attr.autoMirrored,
            android.R.attr.tintMode, android.R.attr.viewportWidth, android.R.attr.viewportHeight
        )
        val groupAttrs: IntArray = intArrayOf(
            android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY,
            android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation,
            android.R.attr.translateX, android.R.attr.translateY
        )
        val pathAttrs: IntArray = intArrayOf(
            android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData,
            android.R.attr.strokeColor, android.R.attr.strokeWidth, android.R.attr.trimPathStart,
            android.R.attr.trimPathEnd, android.R.attr.trimPathOffset, android.R.attr.strokeLineCap,
            android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit, android.R.attr.strokeAlpha,
            android.R.attr.fillAlpha, android.R.attr.fillType
        )
        val clipPathAttrs: IntArray = intArrayOf(
            android.R.attr.name, android.R.attr.pathData, android.R.attr.fillType
        )
        val drawableAttrs: IntArray = intArrayOf(android.R.attr.drawable)
        val animatedVectorAttrs: IntArray = intArrayOf(
            android.R.attr.name, android.R.attr.animation
        )
        val initialValue: Int = 0
        /**
         * Starts true and is only ever set to false, by suppressLayout after a NoSuchMethodError
         * below API 29. Once false, suppressLayout does nothing below API 29 for the rest of the
         * process.
         */
        var useSdkSetter: Boolean = true
        val flags: BooleanArray = BooleanArray(3)

        /**
         * Comparison ignores case and surrounding whitespace, and a null format becomes empty, so
         * it can never match. For example ("fujifilm", "Superia", " 135 ") gives FUJI_135, while
         * the same brand with format "120" or null gives DEFAULT.
         */
        fun resolveFilmProfile(brand: String, model: String, format: String?): FilmProfile {
            val brandUpper = brand.trim().uppercase(Locale.ROOT)
            val modelUpper = model.trim().uppercase(Locale.ROOT)
            val formatUpper = format?.trim()?.uppercase(Locale.ROOT) ?: ""
            val isFuji = brandUpper.contains("FUJI") || modelUpper.contains("FUJI") || modelUpper.contains("FUJIFILM")
            val is135 = formatUpper == "135"
            if (isFuji && is135) {
                return FilmProfile.FUJI_135
            }
            return FilmProfile.DEFAULT
        }

        fun createSelrotecAlertDialog(context: Context): MaterialAlertDialogBuilder {
            // The base app theme is applied first so the dialog style chosen below resolves its
            // attributes against it.
            val themed: Context = ContextThemeWrapper(context, R.style.Theme_Selrotec_Material)
            // The dark or light dialog style follows ElementKind.isDarkTheme on the caller's
            // original context, not on the wrapper.
            val styleRes = if (ElementKind.isDarkTheme(context)) R.style.Theme_Selrotec_MaterialAlertDialog_Dark else R.style.Theme_Selrotec_MaterialAlertDialog
            return MaterialAlertDialogBuilder(themed, styleRes)
        }

        @JvmStatic
        fun createPopupMenuContext(context: Context): ContextThemeWrapper {
            // Callers get a wrapper to inflate popup menus with; the dark or light menu theme is
            // picked the same way as for dialogs.
            val styleRes = if (ElementKind.isDarkTheme(context)) R.style.Theme_Selrotec_PopupMenu_Dark else R.style.Theme_Selrotec_PopupMenu
            return ContextThemeWrapper(context, styleRes)
        }

        /**
         * The callback receives a 1-based month (1 to 12) and the day of month as the picker
         * reported them in UTC. Nothing is shown if no FragmentActivity is found.
         */
        fun showSelrotecDatePicker(context: Context, currentTimeMillis: Long, onDateSelected: (year: Int, month: Int, day: Int) -> Unit) {
            var obj: Any? = context
            var fragmentActivity: FragmentActivity? = null
            // Walks the ContextWrapper chain through baseContext until a FragmentActivity is
            // found; the loop ends with null as soon as a context is not a wrapper.
            while (true) {
                if (obj is FragmentActivity) {
                    fragmentActivity = obj
                    break
                }
                if (obj !is ContextWrapper) break
                obj = obj.baseContext
            }
            if (fragmentActivity != null) {
                val calendar = Calendar.getInstance().apply { timeInMillis = currentTimeMillis }
                // The picker's selection is a UTC-midnight timestamp, so the local calendar day of
                // currentTimeMillis is rebuilt at midnight in UTC. Passing the raw local time
                // could preselect the neighbouring day when the local offset moves it across UTC
                // midnight.
                val utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                // clear() zeroes hours, minutes, seconds and milliseconds before set() fills only
                // year, month and day.
                utcCalendar.clear()
                utcCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                val ts = utcCalendar.timeInMillis
                val locales = context.resources.configuration.locales
                val defaults = LocaleList.getDefault()
                // The process-wide default LocaleList is swapped for the context's configured
                // locales while the picker is showing, so it formats in the app's locale. An empty
                // list leaves the default alone. The dismiss listener below puts the saved list
                // back.
                if (!locales.isEmpty) LocaleList.setDefault(locales)
                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTheme(if (ElementKind.isDarkTheme(context)) R.style.Theme_Selrotec_MaterialDatePicker_Dark else R.style.Theme_Selrotec_MaterialDatePicker)
                    .setTitleText("")
                    .setSelection(ts)
                    .build()
                // The picker reports the chosen day as UTC midnight.
                datePicker.addOnPositiveButtonClickListener { selection ->
                    if (selection != null) {
                        val sc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = selection as Long }
                        // Calendar.MONTH is 0-based, hence the +1; reading in UTC keeps the day
                        // the picker reported.
                        onDateSelected(sc.get(Calendar.YEAR), sc.get(Calendar.MONTH) + 1, sc.get(Calendar.DAY_OF_MONTH))
                    }
                }
                // Restore the locale list that was replaced for the picker.
                datePicker.addOnDismissListener(DialogInterface.OnDismissListener { LocaleList.setDefault(defaults) })
                datePicker.show(fragmentActivity.supportFragmentManager, "selrotecDatePicker")
            } else {
                // Without a FragmentActivity there is no fragment manager to show the picker, so
                // the problem is only reported.
                DebugReporter.report(context, "showSelrotecDatePicker 需要宿主是 FragmentActivity，实际是 ")
            }
        }

        /**
         * Forwards to ApiCompat2.suppressGroupLayout. On API 29+ it is called directly. Below that
         * it is tried on each call until it throws NoSuchMethodError once, after which later calls
         * do nothing.
         */
        fun suppressLayout(viewGroup: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                ApiCompat2.suppressGroupLayout(viewGroup, suppress)
            } else if (useSdkSetter) {
                try {
                    ApiCompat2.suppressGroupLayout(viewGroup, suppress)
                } catch (e: NoSuchMethodError) {
                    useSdkSetter = false
                }
            }
        }

        /**
         * Reads attr from the platform style android.R.style.Animation_Activity and returns its
         * resource id, or -1 when that style does not define it. The TypedArray is recycled before
         * returning.
         */
        fun resolveThemeResourceId(context: Context, attr: Int): Int {
            val attrs = intArrayOf(attr)
            val ta = context.obtainStyledAttributes(android.R.style.Animation_Activity, attrs)
            val id = ta.getResourceId(0, -1)
            ta.recycle()
            return id
        }

        /**
         * True only when every bit of flag is set in value: value 0b0110 with flag 0b0100 is true,
         * while flag 0b0101 is false. A flag of 0 always gives true.
         */
        fun hasFlag(value: Int, flag: Int): Boolean = (value and flag) == flag

        /**
         * Values of 1 or more return at once; 0 or a negative value is passed to
         * Logger2.failRequirement with the value appended to the message.
         */
        fun requirePositiveParallelism(parallelism: Int) {
            if (parallelism >= 1) return
            Logger2.failRequirement(StringHelpers.concat("Expected positive parallelism level, but got ", parallelism))
        }

        /**
         * Builds a list lazily. null plus a gives a itself, and a plus b gives a new ArrayList [a,
         * b]. [a, b] plus c adds c to that same list and returns it. Callers must keep the
         * returned value, since the first two cases return a different object than the one passed
         * in.
         */
        fun appendToList(list: Any?, obj: Any?): Any? {
            return when (list) {
                null -> obj
                else -> when (list) {
                    is java.util.ArrayList<*> -> { (list as java.util.ArrayList<Any?>).add(obj); list }
                    else -> java.util.ArrayList<Any?>(4).apply { add(list); add(obj) }
                }
            }
        }

        fun getTintedDrawable(context: ContextThemeWrapper, resId: Int, tint: ColorStateList?): Drawable? {
            // mutate() gives this drawable its own state before tinting, so the tint list does not
            // spread to other drawables loaded from the same resource. With a null tint the
            // drawable is returned untinted.
            return ContextCompat.getDrawable(context, resId)?.mutate()?.also { if (tint != null) it.setTintList(tint) }
        }

        /**
         * Returns null on any failure, including bad Base64 or undecodable image data, and closes
         * the stream in every case.
         */
        fun decodeBase64Drawable(context: Context, base64: String): BitmapDrawable? {
            var stream: ByteArrayInputStream? = null
            return try {
                stream = ByteArrayInputStream(Base64Util.decode(base64))
                val opts = BitmapFactory.Options().apply {
                    // BitmapFactory scales the bitmap by densityDpi / inDensity: a 480-pixel-wide
                    // image decodes 240 pixels wide on a 240 dpi display and unchanged at 480 dpi.
                    inDensity = 480
                    inTargetDensity = context.resources.displayMetrics.densityDpi
                }
                BitmapFactory.decodeStream(stream, null, opts)?.let { BitmapDrawable(context.resources, it) }
            } catch (e: Throwable) {
                null
            } finally {
                if (stream != null) try { stream.close() } catch (e: Throwable) {}
            }
        }

        /**
         * Clears the system property key, then looks for a file named key under .SystemConfig in
         * external storage. Inside the guarded branch, the result is the empty string when such a
         * file existed and delete was called. It is null when the file did not exist, storage was
         * unavailable or an exception occurred. Outside that branch the empty string is returned.
         */
        fun clearSystemConfig(key: String): String? {
            try { System.clearProperty(key) } catch (e: Throwable) {}
            var result: String? = ""
            if (AppUtils3.isEmpty("")) {
                val entryPath = StringBuilder().append(".SystemConfig").append(File.separator).append(key).toString()
                try {
                    if (SelrotecUtils2.isStorageAvailable()) {
                        val configFile = File(Environment.getExternalStorageDirectory().absolutePath, entryPath)
                        if (configFile.exists()) {
                            configFile.delete()
                            return result
                        }
                    }
                } catch (e: Exception) {}
                result = null
            }
            return result
        }

        /**
         * Registers function as a LiveData observer tied to owner's lifecycle, so it receives each
         * value emitted while owner is active and is removed when owner is destroyed.
         */
        fun observeOnce(source: LiveData<Any?>, owner: LifecycleOwner, function: (Any?) -> Unit) {
            source.observe(owner) { function(it) }
        }

        fun resolveWidgetBounds(parent: ConstraintWidgetContainer, system: LinearSystem, w: ConstraintWidget) {
            // Direct resolution of a wrap-content child inside ConstraintLayout's solver; it ran
            // only inside that library, on members it keeps to itself.
            throw UnsupportedOperationException("library-internal: ConstraintWidget resolveWidgetBounds")
        }

        /**
         * Both logo helpers pass the light, dark and fallback URLs to BrandLogos.selectUrl, which
         * makes the choice from the dark flag.
         */
        fun selectCameraBrandLogo(dto: CameraModelDto, dark: Boolean): String? =
            BrandLogos.selectUrl(dto.brandLogoUrlLight, dto.brandLogoUrlDark, dto.brandLogoUrl, dark)

        fun selectFilmBrandLogo(film: FilmModel, dark: Boolean): String? =
            BrandLogos.selectUrl(film.brandLogoUrlLight, film.brandLogoUrlDark, film.brandLogoUrl, dark)

        fun putStringList(bundle: Bundle, key: String, list: List<String>) {
            // The list is copied into an ArrayList because Bundle's list putters take ArrayList
            // specifically.
            bundle.putStringArrayList(key, ArrayList(list))
        }

        fun putParcelableList(bundle: Bundle, key: String, list: List<Parcelable>) {
            bundle.putParcelableArrayList(key, ArrayList(list))
        }

        /**
         * Returns the IEEE 754 significand as a long: the 52 stored fraction bits, plus the
         * implicit leading bit 2^52 for normal values. Zero and subnormals (exponent -1023) have
         * no implicit bit, so the fraction is shifted left by one instead. For 1.0 the fraction is
         * 0 and the result is 2^52. Infinity and NaN go to Logger2.failArgumentCheck and yield 0
         * if that returns.
         */
        fun getSignificandBits(d: Double): Long {
            return if (isFinite(d)) {
                val raw = java.lang.Double.doubleToRawLongBits(d)
                val mask = 0xFFFFFFFFFFFFFL
                val fraction = raw and mask
                if (Math.getExponent(d) == -1023) fraction shl 1 else {
                    val hiddenBit = 4503599627370496L
                    fraction or hiddenBit
                }
            } else {
                Logger2.failArgumentCheck("not a normal value")
                0L
            }
        }

        /**
         * Math.getExponent returns 1024 for infinity and NaN, and at most 1023 for every other
         * value, zero and subnormals included.
         */
        fun isFinite(d: Double): Boolean = Math.getExponent(d) <= 1023

        /**
         * Combines four hashes with the usual 31 multiplier: the descriptor's serialName, the
         * contents of ks, a running hash of each element's serialName and one of each element's
         * kind. Each loop counts j down from elementsCount, so it reads indexes 0 up to
         * elementsCount - 1 in order. With no elements both running hashes stay 1.
         */
        fun computeTreeHash(k: SerialDescriptor, ks: Array<SerialDescriptor>): Int {
            return 31 * (31 * (31 * k.serialName.hashCode() + Arrays.hashCode(ks)) +
                run {
                    var m = 1; var j = k.elementsCount
                    while (j > 0) { val e = k.getElementDescriptor(k.elementsCount - j); m = 31 * m + (e.serialName?.hashCode() ?: 0); j-- }
                    m
                }) +
                run {
                    var m = 1; var j = k.elementsCount
                    while (j > 0) { m = 31 * m + (k.getElementDescriptor(k.elementsCount - j).kind?.hashCode() ?: 0); j-- }
                    m
                }
        }

        /**
         * Suspends until a result list is handed to onResult. One PoiSearch runs per keyword in
         * client.poiKeywords. Every listener shares the same synchronized result list, onResult
         * and a counter starting at the keyword count, so merging and completion across keywords
         * happen in PoiResultListener.
         */
        suspend fun searchNearbyPoi(context: Context, latitude: Double, longitude: Double): List<Any?> =
            suspendCancellableCoroutine { cont ->
                val client = BaiduLocationService.getInstance(context)
                // The isActive check makes a late or repeated call a no-op once the coroutine has
                // been resumed or cancelled, since resuming twice would throw.
                val onResult: (List<Any?>) -> Unit = { if (cont.isActive) cont.resume(it) }
                val keywords = client.poiKeywords
                // With the service unavailable, the caller gets an empty list right away.
                if (!client.isAvailable()) {
                    onResult(emptyList())
                } else {
                    // Search callbacks can arrive on different threads, hence the synchronized
                    // list and the atomic counter.
                    val resultList = Collections.synchronizedList(ArrayList<Any?>())
                    val remaining = AtomicInteger(keywords.size)
                    keywords.forEach { keyword ->
                        val poiSearch = PoiSearch.newInstance()
                        poiSearch.setOnGetPoiSearchResultListener(PoiResultListener(poiSearch, remaining, resultList, onResult))
                        poiSearch.searchNearby(
                            PoiNearbySearchOption()
                                .location(LatLng(latitude, longitude))
                                .radius(1000)
                                .keyword(keyword)
                                .pageNum(0)
                        )
                    }
                }
            }

        /**
         * Suspends until SuggestionResultListener passes a list to onResult. An empty list is
         * returned when the service is unavailable or the request fails or throws.
         */
        suspend fun searchSuggestions(context: Context, query: String, latitude: Double?, longitude: Double?): List<Any?> =
            suspendCancellableCoroutine { cont ->
                val client = BaiduLocationService.getInstance(context)
                val onResult: (List<Any?>) -> Unit = { if (cont.isActive) cont.resume(it) }
                if (!client.isAvailable()) {
                    onResult(emptyList())
                } else {
                    // The listener is set on the client's shared SuggestionSearch before the
                    // request is made.
                    client.suggestionSearch.setOnGetSuggestionResultListener(SuggestionResultListener(onResult))
                    // Searches nationwide with city limiting off; a location is added only to bias
                    // results.
                    var searchOption = SuggestionSearchOption().keyword(query).city("全国").citylimit(false)
                    // Overseas queries are not biased towards the current location.
                    val isOverseas = query.contains("伦敦") || query.contains("伦敦") || query.contains("英国")
                        || query.contains("美国") || query.contains("Paris") || query.contains("London")
                    // Location bias needs both coordinates. If either is null, or the query
                    // contains any of the listed overseas place keywords, the search is left
                    // unbiased.
                    if (latitude != null && longitude != null && !isOverseas) {
                        searchOption = searchOption.location(LatLng(latitude, longitude))
                    }
                    try {
                        // A false return is treated as failure and completes the coroutine with an
                        // empty list.
                        val success = client.suggestionSearch.requestSuggestion(searchOption)
                        if (!success) {
                            Log.e("BaiduLocationService", "❌ SuggestionSearch request failed (returned false)")
                            onResult(emptyList())
                        }
                    } catch (e: Exception) {
                        Log.e("BaiduLocationService", "❌ SuggestionSearch exception", e)
                        onResult(emptyList())
                    }
                }
            }

        @JvmStatic
        fun readTableInfo(db: DatabaseConnection, tableName: String): TableInfo {
            val columns: Map<String, TableColumn>
            db.prepare("PRAGMA table_info(`$tableName`)").use { c ->
                columns = if (!c.step()) emptyMap() else {
                    val iName = StatementUtils.columnIndexOf(c, "name")
                    val iType = StatementUtils.columnIndexOf(c, "type")
                    val iNotNull = StatementUtils.columnIndexOf(c, "notnull")
                    val iPk = StatementUtils.columnIndexOf(c, "pk")
                    val iDefault = StatementUtils.columnIndexOf(c, "dflt_value")
                    val builder = buildMap<String, TableColumn> {
                        do {
                            val name = c.getText(iName)
                            // Columns are keyed by name. notnull counts as true for any non-zero
                            // value, and a SQL NULL default becomes null rather than text.
                            put(name, TableColumn(c.getLong(iPk).toInt(), name, c.getText(iType),
                                if (c.isNull(iDefault)) null else c.getText(iDefault), c.getLong(iNotNull) != 0L, 2))
                        } while (c.step())
                    }
                    builder
                }
            }
            var foreignKeys: Set<TableForeignKey>
            db.prepare("PRAGMA foreign_key_list(`$tableName`)").use { stmt ->
                val iId = StatementUtils.columnIndexOf(stmt, "id")
                val iSeq = StatementUtils.columnIndexOf(stmt, "seq")
                val iTable = StatementUtils.columnIndexOf(stmt, "table")
                val iOnDelete = StatementUtils.columnIndexOf(stmt, "on_delete")
                val iOnUpdate = StatementUtils.columnIndexOf(stmt, "on_update")
                // readForeignKeyMappings reads through the statement, so reset() rewinds it for
                // the second pass below.
                val all = TableInfoReader.readForeignKeyMappings(stmt)
                stmt.reset()
                val builder = buildSet<TableForeignKey> {
                    while (stmt.step()) {
                        // A foreign key spanning several columns has one row per column, numbered
                        // by seq. Only the seq 0 row creates the key, and its from and to lists
                        // come from all mappings with the same id. For a key with id 0 on (a, b),
                        // rows seq 0 and seq 1 give one TableForeignKey with from [a, b].
                        if (stmt.getLong(iSeq) != 0L) continue
                        val matches = all.filter { it.id == stmt.getLong(iId).toInt() }
                        add(TableForeignKey(stmt.getText(iTable), stmt.getText(iOnDelete), stmt.getText(iOnUpdate),
                            matches.map { it.from }, matches.map { it.to }))
                    }
                }
                foreignKeys = builder
            }
            var indices: Set<TableIndex>? = null
            db.prepare("PRAGMA index_list(`$tableName`)").use { c ->
                val iName = StatementUtils.columnIndexOf(c, "name"); val iOrigin = StatementUtils.columnIndexOf(c, "origin"); val iUnique = StatementUtils.columnIndexOf(c, "unique")
                // If any expected column is missing from the result, indices stays null.
                if (iName != -1 && iOrigin != -1 && iUnique != -1) {
                    // A single unreadable index leaves the whole index set unknown.
                    var complete = true
                    val builder = buildSet<TableIndex> {
                        loop@ while (c.step()) {
                            // In SQLite's index_list, origin "c" marks indexes made by CREATE
                            // INDEX; those from UNIQUE or PRIMARY KEY constraints are skipped.
                            if ("c" != c.getText(iOrigin)) continue@loop
                            val index = TableInfoReader.readIndex(db, c.getText(iName), c.getLong(iUnique) == 1L)
                            if (index == null) {
                                complete = false
                                break@loop
                            }
                            add(index)
                        }
                    }
                    if (complete) indices = builder
                }
            }
            return TableInfo(tableName, columns, foreignKeys, indices)
        }
    }

    /**
     * Emulates compare-and-set by locking on g. listeners is replaced only when it is the same
     * object as expected, compared by identity rather than equals, and the return value says
     * whether that happened. casValue and casWaiters do the same for value and waiters.
     */
    fun casListeners(g: ResolvableFuture, expected: FutureListener?, value: FutureListener?): Boolean = synchronized(g) { if (g.listeners !== expected) false else { g.listeners = value; true } }

    fun casValue(g: ResolvableFuture, expected: Any?, value: Any?): Boolean = synchronized(g) { if (g.value !== expected) false else { g.value = value; true } }

    fun casWaiters(g: ResolvableFuture, expected: FutureWaiter?, value: FutureWaiter?): Boolean = synchronized(g) { if (g.waiters !== expected) false else { g.waiters = value; true } }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun instantiateWorker(context: Context, workerClassName: String, params: WorkerParameters?): ListenableWorker {
        var worker: ListenableWorker? = createWorker2(context, workerClassName, params)
        if (worker == null) {
            val cls = try {
                Class.forName(workerClassName).asSubclass(ListenableWorker::class.java)
            } catch (e: Throwable) {
                Logger.get().error(WorkerFactoryLogging.TAG, "Invalid class: $workerClassName", e)
                throw e
            }
            try {
                val created: ListenableWorker = cls.getDeclaredConstructor(Context::class.java, WorkerParameters::class.java).newInstance(context, params)
                worker = created
            } catch (e: Throwable) {
                Logger.get().error(WorkerFactoryLogging.TAG, "Could not instantiate $workerClassName", e)
                throw e
            }
        }
        if (worker.isUsed) {
            val msg = "WorkerFactory (" + this.javaClass.name + ") returned an instance of a ListenableWorker ($workerClassName) which has already been invoked. createWorker() must always return a new instance of a ListenableWorker."
            throw IllegalStateException(msg)
        }
        return worker
    }

    /**
     * Returns null by default, which sends instantiateWorker to reflection; subclasses override it
     * to build workers themselves.
     */
    open fun createWorker2(context: Context, workerClassName: String, params: WorkerParameters?): ListenableWorker? = null

    /**
     * Swaps listeners for the TOMBSTONE sentinel under the lock on g and returns what was there
     * before. If it already held TOMBSTONE it is left as is and TOMBSTONE is returned, which tells
     * the caller the list was already taken.
     */
    fun getAndClearNode(g: ResolvableFuture): FutureListener? {
        val sentinel = FutureListener.TOMBSTONE
        synchronized(g) {
            val old = g.listeners
            if (old !== sentinel) g.listeners = sentinel
            old
        }.let { return it }
    }

    /**
     * Same swap as getAndClearNode, for the waiters list and FutureWaiter.TOMBSTONE.
     */
    fun getAndClearHead(g: ResolvableFuture): FutureWaiter? {
        val sentinel = FutureWaiter.TOMBSTONE
        synchronized(g) {
            val old = g.waiters
            if (old !== sentinel) g.waiters = sentinel
            old
        }.let { return it }
    }

    /**
     * Plain field writes, made without locking on any future.
     */
    fun setNextWaiter(f: FutureWaiter, b: FutureWaiter?) { f.next = b }

    fun setWaiterThread(f: FutureWaiter, a: Thread?) { f.thread = a }
}
