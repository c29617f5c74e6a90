/*
 * Holds a grab bag of helpers for the app. Instances pick a JCA factory by their kind byte,
 * rebuild the activity window bounds through hidden framework members, log profile-installer
 * results, cache a camera-model lookup index and render a contact-sheet bitmap from a strip
 * background, photos, DX codes and edge numbers. The companion owns the shared state. Volatile
 * fields cache the camera index and hold a lazily built bitmap LRU cache, which cacheBitmap
 * creates and getCachedBitmap reads, so lookups return nothing until the first put. It also holds
 * stateless utilities for hi-res marker files, Base64 and hex decoding, internal navigation
 * requests, development-order launching and an overlay bottom sheet.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.view.menu.MenuPresenter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.selrotec.MainActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModelCatalogContactSheetStyle
import com.selrotec.data.model.HalfFrameSplitPolicy
import com.selrotec.data.model.IndexSheetLayoutSpec
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.Objects
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Each instance carries a kind byte, and only getInstance reads it. Most of the other interface
 * members are no-ops, return constants or just log, so the shared KIND_* instances can be passed
 * wherever any of these callbacks is expected.
 */
open class SelrotecHelpers2(
    val kind: Byte,
) : WindowMetricsProvider,
    ProfileInstallerHook,
    MenuPresenter.Callback,
    ProfileCallbacks,
    ProfileOps,
    WindowBoundsProvider {

    /**
     * Dispatches on kind: 18 gives a Cipher, 19 a KeyFactory, 20 a Mac and any other value a
     * Signature, so KIND_ONE through KIND_NINE all produce Signature instances. A null provider
     * uses the default provider search, and lookup exceptions from the JCA factories propagate to
     * the caller unchanged.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String, provider: Provider?): Any {
        return when (kind.toInt()) {
            18 -> if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
            19 -> if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
            20 -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
            else -> if (provider == null) Signature.getInstance(algorithm) else Signature.getInstance(algorithm, provider)
        }
    }

    /**
     * Menu close events are ignored, and onOpenSubMenu below returns false, so this callback never
     * consumes sub-menu opening.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
    }

    /**
     * Builds the activity's window rectangle in three passes: it reads the framework window
     * configuration reflectively (falling back to the display rect size), then grows the rect over
     * the navigation bar, then over display-cutout safe insets, but only when the activity is
     * full-screen rather than in multi-window mode.
     */
    override fun computeWindowBounds(activity: Activity): Rect {
        val rect = Rect()
        val configuration = activity.resources.configuration

        try {
            // The hidden windowConfiguration field is made accessible and read from the current
            // Configuration; in multi-window mode its getBounds gives the window area, otherwise
            // getAppBounds gives the app area, which excludes system decorations.
            val windowConfiguration = Configuration::class.java.getDeclaredField("windowConfiguration")
            windowConfiguration.isAccessible = true
            val configurationObject = windowConfiguration[configuration]

            val bounds: Rect = if (activity.isInMultiWindowMode) {
                configurationObject!!.javaClass.getDeclaredMethod("getBounds").invoke(configurationObject) as Rect
            } else {
                configurationObject!!.javaClass.getDeclaredMethod("getAppBounds").invoke(configurationObject) as Rect
            }
            rect.set(bounds)
        } catch (e: Exception) {
            // Only the four reflection failures fall back to the display rect size and are logged
            // as warnings; any other exception, including a ClassCastException or a
            // NullPointerException from the forced unwrap, is rethrown.
            if (e !is NoSuchFieldException &&
                e !is NoSuchMethodException &&
                e !is IllegalAccessException &&
                e !is InvocationTargetException
            ) {
                throw e
            }
            Log.w(WindowMetricsProvider.TAG, e)
            activity.windowManager.defaultDisplay.getRectSize(rect)
        }

        // The real size includes system bars and cutouts, so it serves as the full-screen
        // reference the following adjustments compare against.
        val display = activity.windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)

        // If extending the rect by the navigation bar height exactly reaches the real screen edge,
        // the bar is folded back in. Example: real height 2400, rect.bottom 2274, bar 126 gives
        // 2400, so bottom becomes 2400. A right-side bar is tried next, and a left-side bar when
        // rect.left equals the bar size.
        if (!activity.isInMultiWindowMode) {
            val resources = activity.resources
            // A missing resource id gives 0, so the bar size is then 0 and the later comparisons
            // only match when the rect already spans the screen.
            val navId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val navigationBarSize = if (navId > 0) resources.getDimensionPixelSize(navId) else 0

            val bottomSize = rect.bottom + navigationBarSize
            if (bottomSize == point.y) {
                rect.bottom = bottomSize
            } else {
                val rightSize = rect.right + navigationBarSize
                if (rightSize == point.x) {
                    rect.right = rightSize
                } else if (rect.left == navigationBarSize) {
                    rect.left = 0
                }
            }
        }

        // Cutout correction is only attempted when the rect is still smaller than the real display
        // in either dimension after the navigation-bar pass.
        if ((rect.width() < point.x || rect.height() < point.y) && !activity.isInMultiWindowMode) {
            var cutout: DisplayCutout? = null
            try {
                // DisplayInfo is a hidden framework class, so it is built and filled entirely by
                // reflection before its displayCutout field is read; a non-DisplayCutout value
                // leaves cutout null and skips the correction.
                val displayInfoConstructor = Class.forName("android.view.DisplayInfo").getConstructor()
                displayInfoConstructor.isAccessible = true
                val displayInfo = displayInfoConstructor.newInstance()

                val getDisplayInfoMethod = display.javaClass.getDeclaredMethod("getDisplayInfo", displayInfo.javaClass)
                getDisplayInfoMethod.isAccessible = true
                getDisplayInfoMethod.invoke(display, displayInfo)

                val cutoutField = displayInfo.javaClass.getDeclaredField("displayCutout")
                cutoutField.isAccessible = true
                val cutoutObj = cutoutField[displayInfo]

                if (cutoutObj is DisplayCutout) {
                    cutout = cutoutObj
                }
            } catch (e2: Exception) {
                // Same policy as above with two more tolerated reflection failures: these are
                // logged and the rect is kept as is, while anything else is rethrown.
                if (e2 !is ClassNotFoundException &&
                    e2 !is NoSuchMethodException &&
                    e2 !is NoSuchFieldException &&
                    e2 !is IllegalAccessException &&
                    e2 !is InvocationTargetException &&
                    e2 !is InstantiationException
                ) {
                    throw e2
                }
                Log.w(WindowMetricsProvider.TAG, e2)
            }

            // Each edge is widened only when the gap to the screen edge equals that side's safe
            // inset. Example: safeInsetTop 80 and rect.top 80 sets top to 0, while a top of 60 is
            // left alone.
            if (cutout != null) {
                if (rect.left == cutout.safeInsetLeft) {
                    rect.left = 0
                }
                if (point.x - rect.right == cutout.safeInsetRight) {
                    rect.right += cutout.safeInsetRight
                }
                if (rect.top == cutout.safeInsetTop) {
                    rect.top = 0
                }
                if (point.y - rect.bottom == cutout.safeInsetBottom) {
                    rect.bottom += cutout.safeInsetBottom
                }
            }
        }

        return rect
    }

    /**
     * Only writes a fixed diagnostic line at debug level under the ProfileInstaller tag.
     */
    override fun logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun destroy() {
    }

    /**
     * Maps a result code to its label; unlisted codes such as 9 log an empty message. Codes 6, 7
     * and 8 log at error level with data cast to Throwable, so data must be a Throwable or null
     * for those codes; every other code logs at debug level and ignores data.
     */
    override fun onResultReceived(code: Int, data: Any?) {
        val text = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", text)
            return
        }
        Log.e("ProfileInstaller", text, data as Throwable?)
    }

    /**
     * The with* and chain methods ignore their argument and return this, so calls can be chained
     * without any effect.
     */
    override fun withInt(value: Int): ProfileOps {
        return this
    }

    /**
     * Always throws, so this object cannot open a database; callers must use a different factory
     * for that.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): DatabaseHandle {
        throw UnsupportedOperationException("library-internal: SelrotecHelpers2.create")
    }

    override fun withBoolean(value: Boolean): ProfileOps {
        return this
    }

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        return false
    }

    override fun chain(): ProfileOps {
        return this
    }

    override fun reset() {
    }

    /**
     * Reports success without touching the canvas.
     */
    override fun draw(canvas: Canvas): Boolean {
        return true
    }

    /**
     * Returns the camera index for a model list, reusing the companion cache when the list matches
     * the cached one, and otherwise rebuilding it under the companion lock. An empty list always
     * gets a fresh empty index and leaves the cache untouched.
     */
    fun cameraIndexFor(entries: List<CameraModelDto>): CameraModelMap {
        if (entries.isEmpty()) return CameraModelMap(emptyMap(), emptyMap())

        // The key pairs size with hashCode so most mismatches are rejected cheaply before the full
        // list equality check; a hash collision alone cannot return a wrong index because equality
        // is still checked.
        val key = ModelCacheKey(entries.size, entries.hashCode())
        val cachedIndex = cachedModelIndex
        val cachedList = cachedModels

        // The lock-free fast path re-reads cachedModelIndex at the end and requires it to be the
        // same object read at the start, so a concurrent rebuild that swapped the index in between
        // forces the locked path.
        if (cachedIndex != null && cachedModelsKey == key && (cachedList === entries || cachedList == entries) &&
            cachedModelIndex === cachedIndex
        ) {
            return cachedIndex
        }

        // Under the lock, the cache fields are re-checked against the current values, because
        // another thread may have rebuilt the index for this same list while this thread waited.
        return synchronized(Companion) {
            val synchronizedCachedList = cachedModels
            var cachedIndex = cachedModelIndex
            if (cachedIndex == null ||
                cachedModelsKey != key ||
                (synchronizedCachedList !== entries && synchronizedCachedList != entries)
            ) {
                cachedIndex = buildCameraIndex(entries)
                // The index is cleared before the list and key change and published last, so a
                // reader on the fast path never pairs the new key and list with the old index.
                cachedModelIndex = null
                cachedModels = entries
                cachedModelsKey = key
                cachedModelIndex = cachedIndex
            }
            cachedIndex
        }
    }

    /**
     * True only when the runtime object is a ProfileSubclass; open so subclasses may override the
     * answer.
     */
    open fun isProfileSubclass(): Boolean {
        return this is ProfileSubclass
    }

    /**
     * Draws a straight edge to (length, 0); start and fraction are ignored here, and subclasses
     * may override this to shape the edge.
     */
    open fun addEdgePath(length: Float, start: Float, fraction: Float, path: Path) {
        path.lineTo(length, 0.0f)
    }

    /**
     * Reads the signing certificates from the package info; a package that is not installed raises
     * NameNotFoundException.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(manager: PackageManager, packageName: String): Array<android.content.pm.Signature>? {
        return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }


    /**
     * Renders a contact sheet: white canvas, header, one copy of the strip background per row,
     * photos cropped into grid slots, then DX codes and edge numbers, and finally an optional
     * right-side tail crop. It returns null for a recycled background, a missing loader or sheet
     * dimensions of 1 or less. It reads no instance state, so any instance gives the same result,
     * and it recycles each loaded photo after drawing it.
     */
    suspend fun renderIndexSheet(
        background: Bitmap,
        sheetWidth: Float,
        stripHeight: Float,
        spec: IndexSheetLayoutSpec,
        photoCount: Int,
        loadPhoto: (suspend (Int) -> Bitmap?)?,
        style: FilmModelCatalogContactSheetStyle,
        format: String,
        gridWidth: Double?,
        gridHeight: Double?,
        gridSpacing: Double?,
        colors: SheetColors,
        font: EdgeFont,
        drawDxCodes: Boolean,
        category: String?,
        cropZoom: Float,
        headerLogo: Bitmap?,
        typeface: Typeface?,
        pixelCap: Int?,
        outputScale: Float,
        suppressHalf: Boolean,
        numberStyle: EdgeNumberStyle,
    ): Bitmap? {
        if (background.isRecycled || loadPhoto == null || sheetWidth <= 1.0f || stripHeight <= 1.0f) {
            return null
        }
        val width = background.width
        val height = background.height
        // All grid geometry in sheet units comes from one layout computation; everything below
        // scales these values by scale when drawing.
        val layout = SheetLayoutCalculator.compute(spec, gridWidth, gridHeight, gridSpacing, sheetWidth, stripHeight, photoCount)
        val layoutColumns = layout.layoutColumns
        val originX = layout.originX
        val stripInset = layout.stripInset
        val photoColumns = layout.photoColumns
        val rows = layout.rows
        val photoWidth = layout.photoWidth
        val photoHeight = layout.photoHeight
        val styleCellWidth = layout.styleCellWidth
        val styleCellHeight = layout.styleCellHeight
        val tailCrop = layout.tailCrop
        val effectiveWidth = layout.effectiveWidth
        val cellGap = layout.cellGap
        val rowGap = layout.rowGap
        // The header band is sized as a fixed fraction of the sheet width, so it scales with the
        // sheet. Example: a 2286-wide sheet gives a headerHeight of about 274.8 units.
        val headerTop = 0.104494385f * sheetWidth
        val headerBand = headerTop to headerTop + 0.015730336f * sheetWidth
        val headerHeight = headerBand.second
        val fullMasterCategoryFormat = HalfFrameSplitPolicy.isFullMasterCategoryFormat(format)
        // One row advances by strip height plus row gap, never less than 1. Example: stripHeight
        // 300, rowGap 20 and 3 rows give rowStep 320, stripsSpan 2*20+3*300 = 940 and canvasHeight
        // 940 plus the header height.
        val rowStep = max(1.0f, stripHeight + rowGap)
        val stripsSpan = max(0, rows - 1) * rowGap + rows * stripHeight
        val canvasHeight = max(stripHeight, ceil(stripsSpan)) + headerHeight
        val hasTailCrop = tailCrop > 0.5f
        // edgeFixed selects the fixed six-column edge-number path and is only possible for
        // full-master category formats with at least six layout columns.
        val edgeFixed = fullMasterCategoryFormat && layoutColumns >= 6
        val columnPitch = layout.columnPitch
        val stripInnerHeight = max(1.0f, stripHeight - stripInset * 2.0f)
        // Pixel caps of 18,000,000 or more sample the background at 768 instead of 512, giving a
        // finer sampler for DX-code drawing on large outputs.
        val sampleSize = if (pixelCap != null && pixelCap >= 18000000) 768 else 512
        val nativeWidth = sheetWidth.toInt()
        val nativeHeight = stripHeight.toInt()
        val (sampleWidth, sampleHeight) = SamplingMath.sampleSize(width, height, sampleSize, nativeWidth, nativeHeight)
        Log.i(
            "ContactSheetIndex",
            "templateRenderStart native=${nativeWidth}x$nativeHeight bgDecoded=${width}x$height " +
                "samplerSample=${sampleWidth}x$sampleHeight headerInset=${headerHeight.toInt()} " +
                "photoCols=$photoColumns rows=$rows finalSlot=${photoWidth.toInt()}x${photoHeight.toInt()} " +
                "stripInner=${stripInnerHeight.toInt()} tailCrop=${tailCrop.toInt()} " +
                "effW=${effectiveWidth.toInt()} photos=$photoCount",
        )
        // The right edge of the last photo column, used only in the audit and summary logs; with
        // no columns it collapses to originX.
        val photoSpanEnd = if (photoColumns > 0) {
            (photoColumns - 1) * columnPitch + originX + photoWidth
        } else {
            originX
        }
        val columnGap = spec.columnGap
        // The abs check is false for NaN and infinities, so a non-finite gap counts as 0 and a
        // negative gap is clamped to 0.
        val safeColumnGap = if (abs(columnGap) <= Double.MAX_VALUE) max(0.0, columnGap) else 0.0
        val slotWidth = spec.slotWidth
        // Edge-number pitch is the server slot width plus the gap, with 378 when the width is
        // missing, non-positive or non-finite. Example: slotWidth 360 and columnGap 18 give 378.
        val edgePitch = if (slotWidth > 0.0 && abs(slotWidth) <= Double.MAX_VALUE) slotWidth + safeColumnGap else 378.0
        val edgeNumberColor = resolveDxCodeColor(style, colors)
        val dxCodeColor = resolveDxCodeColor(style, colors)
        val canvasWidthPx = nativeWidth.coerceAtLeast(1)
        val canvasHeightPx = canvasHeight.toInt().coerceAtLeast(1)
        // The output scale honours the requested scale, the pixel cap and a 7168-pixel dimension
        // limit, and computeScale never returns less than 0.5.
        val scale = computeScale(canvasWidthPx, canvasHeightPx, outputScale, pixelCap, if (loadPhoto != null) 7168 else null)
        val outWidth = max(1, (canvasWidthPx * scale).roundToInt())
        val outHeight = max(1, (canvasHeightPx * scale).roundToInt())
        val output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Filling with -1 (opaque white) paints any area that the strips and header leave
        // uncovered.
        canvas.drawColor(-1)
        val outWidthF = outWidth.toFloat()
        val outHeightF = outHeight.toFloat()
        // The header is scaled against a 2286-unit reference width, so a 2286-wide sheet at scale
        // 1 draws it at its native size.
        val headerScale = sheetWidth / 2286.0f * scale
        EmptyTables.drawHeader(canvas, outWidthF, headerScale, headerLogo, typeface)

        // Downsampled copy of the strip background, read later when drawing DX codes over it.
        val backgroundSampler: BackgroundPixelSampler? = if (background.isRecycled) {
            null
        } else {
            val sourceWidth = background.width
            val sourceHeight = background.height
            // A background with a zero dimension yields no sampler, and DX codes are then drawn
            // without background sampling.
            if (sourceWidth > 0 && sourceHeight > 0) {
                val targetWidth = max(1, nativeWidth)
                val targetHeight = max(1, nativeHeight)
                val (scaledWidth, scaledHeight) =
                    SamplingMath.sampleSize(sourceWidth, sourceHeight, sampleSize, targetWidth, targetHeight)
                // The original bitmap is reused when no resize is needed; only a temporary scaled
                // copy is recycled in finally, never the caller's background.
                val scaled = if (scaledWidth == sourceWidth && scaledHeight == sourceHeight) {
                    background
                } else {
                    Bitmap.createScaledBitmap(background, scaledWidth, scaledHeight, false)
                }
                try {
                    val pixels = IntArray(scaledWidth * scaledHeight)
                    scaled.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight)
                    BackgroundPixelSampler(
                        sourceWidth, targetWidth, sourceHeight, targetHeight, pixels, scaledWidth, scaledHeight,
                        scaledWidth.toFloat() / sourceWidth, scaledHeight.toFloat() / sourceHeight,
                    )
                } catch (e: OutOfMemoryError) {
                    null
                } finally {
                    if (scaled !== background && !scaled.isRecycled) {
                        scaled.recycle()
                    }
                }
            } else {
                null
            }
        }
        // RowPixelSampler receives the header height, strip inset and row step, so one strip-sized
        // sample can serve every row of the sheet.
        val pixelSampler: ((Float, Float) -> Int)? = if (backgroundSampler != null) {
            if (rowStep <= 0.0f) {
                backgroundSampler
            } else {
                RowPixelSampler(headerHeight, stripInset, backgroundSampler, rowStep)
            }
        } else {
            null
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isFilterBitmap = true
        // Each row stretches the full background into a strip at its grid position; rows starting
        // at or below the output bottom end the loop, since later rows lie lower still.
        for (row in 0 until rows) {
            val top = HashUtils2.gridPosition(row, rowStep, headerHeight, scale)
            val bottom = stripHeight * scale + top
            if (top >= outHeightF) {
                break
            }
            canvas.drawBitmap(background, Rect(0, 0, width, height), RectF(0.0f, top, outWidthF, bottom), paint)
        }
        // In the edge-fixed layout the DX numbering wraps every 6 columns, otherwise every photo
        // column.
        val dxColumns = if (edgeFixed) 6 else photoColumns
        val topHalfFormat = RenderSupport.parseNumberFormat(style.edgeTopHalfNumberFormat)
        val bottomHalfFormat = RenderSupport.parseNumberFormat(style.edgeBottomHalfNumberFormat)
        // Formats the x positions of at most 14 photo columns for the layout audit log line below.
        val slotXFormatter = SlotXFormatter(originX, columnPitch)
        val styleStep = styleCellWidth + cellGap
        // Average column width derived from the sheet width, reported in the audit log only.
        // Example: sheet 2286, originX 40, 6 columns and gap 18 give (2286 - 80 - 90) / 6 =
        // 352.67.
        val fallbackWidth = max(1.0f, (sheetWidth - 2.0f * originX - max(0, layoutColumns - 1) * cellGap) / layoutColumns)
        val slotXs = (0 until min(photoColumns, 14)).joinToString(",") { slotXFormatter.invoke(it) }
        val categoryLabel = category ?: "-"
        val gridWidthLabel: Any = if (gridWidth != null) gridWidth.toInt() else "-"
        val gridHeightLabel: Any = if (gridHeight != null) gridHeight.toInt() else "-"
        Log.i(
            "ContactSheetRender",
            "catalogVsRuntimeLayoutAudit fmt=$format cat=$categoryLabel " +
                "bgNative=${nativeWidth}x$nativeHeight stripDrawH=$nativeHeight stripContentH=$nativeHeight " +
                "rowStep=${rowStep.toInt()} layoutScale=${String.format("%.3f", 1.0f)} " +
                "srvSlots=${spec.slotsPerRow} srvFirst=(${spec.firstSlotX.toInt()},${spec.firstSlotY.toInt()}) " +
                "srvCell=${spec.slotWidth.toInt()}x${spec.slotHeight.toInt()} srvGap=${spec.columnGap.toInt()} " +
                "srvRowGap=${spec.rowGap.toInt()} " +
                "grid=${gridWidthLabel}x$gridHeightLabel tailCrop=${tailCrop.toInt()} effW=${effectiveWidth.toInt()} " +
                "photoCols=$photoColumns layoutCols=$layoutColumns rows=$rows photos=$photoCount " +
                "styleCell=${styleCellWidth.toInt()}x${styleCellHeight.toInt()} " +
                "photoCell=${photoWidth.toInt()}x${photoHeight.toInt()} " +
                "stripInnerH=${stripInnerHeight.toInt()} photoInsetY=0 gridH=${photoHeight.toInt()} " +
                "photoDrawH=${min(photoHeight, stripInnerHeight).toInt()} " +
                "vOverflow=${max(0.0f, photoHeight - stripInnerHeight).toInt()} " +
                "layoutPhotoStep=${columnPitch.toInt()} styleStep=${styleStep.toInt()} " +
                "dxFixedStep=378 fallbackW=${fallbackWidth.toInt()} " +
                "gridMinusLayoutW=${gridWidth?.let { (it - spec.slotWidth).toInt() } ?: "-"} " +
                "photoMinusStyleW=${(photoWidth - styleCellWidth).toInt()} photoSpanEnd=${photoSpanEnd.toInt()} " +
                "dxFixed=$fullMasterCategoryFormat edgeFixed=$edgeFixed slotXs=[$slotXs]",
        )
        // These edge configurations feed only the column count and describeLayout in the audit
        // log; drawing builds its own with edgeScale.
        val topWhole = EdgeNumbers.topWholeConfig(style, edgePitch, 1.0f)
        val topHalf = if (suppressHalf) null else EdgeNumbers.topHalfConfig(style, edgePitch, 1.0f)
        val bottomWhole = EdgeNumbers.bottomWholeConfig(style, edgePitch, 1.0f)
        val bottomHalf = if (suppressHalf) null else EdgeNumbers.bottomHalfConfig(style, edgePitch, 1.0f)
        val edgeColumns = EdgeNumbers.columnCount(
            effectiveWidth,
            listOf(topWhole, topHalf, bottomWhole, bottomHalf),
            format,
            category,
        )
        val serverEdgeSummary =
            "srvTopWhole=(x=${style.edgeTopNumberStartX},y=${style.edgeTopNumberStartY}," +
                "gap=${style.edgeTopNumberGap},loop=${style.edgeTopNumberLoopEnabled}," +
                "cnt=${style.edgeTopNumberLoopCount}) " +
                "srvTopHalf=(x=${style.edgeTopHalfNumberStartX},y=${style.edgeTopHalfNumberStartY}," +
                "gap=${style.edgeTopHalfNumberGap}) " +
                "srvBotWhole=(x=${style.edgeBottomWholeNumberStartX},y=${style.edgeBottomWholeNumberStartY}," +
                "gap=${style.edgeBottomWholeNumberGap}) " +
                "srvBotHalf=(x=${style.edgeBottomHalfNumberStartX},y=${style.edgeBottomHalfNumberStartY}," +
                "gap=${style.edgeBottomHalfNumberGap}) " +
                "dxBits713=${style.dxBits7To13} dxBits1518=${style.dxBits15To18} dxColor=${style.dxCodeColor}"
        val photoTop = headerHeight + 0.0f
        val stripBottom = headerHeight + stripHeight
        val photoBottom = photoTop + photoHeight
        val scaleLabel = String.format("%.3f", 1.0f)
        Log.i(
            "ContactSheetRender",
            "edgeLayoutAudit fmt=$format cat=$categoryLabel edgeScale=$scaleLabel layoutScale=$scaleLabel " +
                "stripInnerH=${stripInnerHeight.toInt()} photoInsetY=0 drawPhotoH=${photoHeight.toInt()} " +
                "row0Strip=[${headerHeight.toInt()},${stripBottom.toInt()}] photo0Y=${photoTop.toInt()} " +
                "photoBottom0=${photoBottom.toInt()} dxFixed=$fullMasterCategoryFormat edgeFixed=$edgeFixed " +
                "suppressHalf=$suppressHalf outScale=$scale " +
                "bgNative=${sheetWidth.toInt()}x${stripHeight.toInt()} canvasH=${canvasHeight.toInt()} " +
                "stripH=${stripHeight.toInt()} rowGap=${rowGap.toInt()} rowStep=${rowStep.toInt()} " +
                "tailCrop=${tailCrop.toInt()} effW=${effectiveWidth.toInt()} photoSpanEnd=${photoSpanEnd.toInt()} " +
                "layoutSlots=${spec.slotsPerRow} layoutFirst=(${spec.firstSlotX.toInt()},${spec.firstSlotY.toInt()}) " +
                "layoutCell=${spec.slotWidth.toInt()}x${spec.slotHeight.toInt()} colGap=${spec.columnGap.toInt()} " +
                "photoGrid=${gridWidthLabel}x$gridHeightLabel photoCell=${photoWidth.toInt()}x${photoHeight.toInt()} " +
                "styleCell=${styleCellWidth.toInt()}x${styleCellHeight.toInt()} " +
                "photoStep=${(photoWidth + cellGap).toInt()} photoCols=$photoColumns rows=$rows " +
                "photo0=(${originX.toInt()},${photoTop.toInt()}) pitchFb=${String.format("%.1f", edgePitch)} " +
                "edgeStripW=${effectiveWidth.toInt()} edgeEffW=${effectiveWidth.toInt()} " +
                "edgeColsRaw=$edgeColumns edgeCols=$edgeColumns " +
                "srvEdgeTop=(x=${style.edgeTopNumberStartX},y=${style.edgeTopNumberStartY}," +
                "gap=${style.edgeTopNumberGap}) " +
                "scaledEdgeTop=(x=${topWhole?.startX?.toInt() ?: "-"},y=${topWhole?.startY?.toInt() ?: "-"}," +
                "gap=${topWhole?.gap?.toInt() ?: "-"}) " +
                "${describeLayout(headerHeight, "tw", topWhole)} ${describeLayout(headerHeight, "th", topHalf)} " +
                "${describeLayout(headerHeight, "bw", bottomWhole)} ${describeLayout(headerHeight, "bh", bottomHalf)}" +
                " | $serverEdgeSummary",
        )
        // Slots cover every grid cell, but photos are drawn only for indices below photoCount, so
        // trailing cells stay empty of photos yet still get DX codes.
        val totalSlots = rows * photoColumns
        // Crop zoom is clamped to 1..1.4, the same range drawCroppedBitmap enforces on its own.
        val zoom = min(max(cropZoom, 1.0f), 1.4f)
        val slotRects = ArrayList<SlotRect>()
        val preloadedPhotos: List<Bitmap>? = null
        val extraInset = 0.0f
        val layoutScale = 1.0f
        val edgeScale = 1.0f
        for (index in 0 until totalSlots) {
            val columns = max(1, photoColumns)
            val row = index / columns
            val column = index % columns
            // The DX frame number is row*dxColumns + column%dxColumns + 1, clamped to 1..63.
            // Example: row 1, column 2 and 6 DX columns give 9; a number past 63 is drawn as 63.
            val dxNumber = min(max(row * dxColumns + column % dxColumns + 1, 1), 63)
            val left = HashUtils2.gridPosition(column, columnPitch, originX, scale)
            val top = (stripInset + extraInset) * scale + HashUtils2.gridPosition(row, rowStep, headerHeight, scale)
            val photoRect = RectF(left, top, photoWidth * scale + left, photoHeight * scale + top)
            // Only first-row slot rectangles are collected, for the slot audit log.
            if (row == 0 && column < photoColumns) {
                slotRects.add(SlotRect(photoRect.left, photoRect.top, photoRect.width(), photoRect.height(), column))
            }
            val dxRect = computeCellRect(
                fullMasterCategoryFormat, layoutScale, originX, styleCellWidth, photoHeight, stripInset, extraInset,
                headerHeight, rowStep, scale, columnPitch, column, row,
            )
            // A photo is loaded only when its slot overlaps the output with half a pixel to one
            // pixel of tolerance, which avoids decoding photos that would be clipped away.
            if (photoRect.right > -0.5f && photoRect.bottom > -0.5f && photoRect.left < outWidthF + 1.0f &&
                photoRect.top < outHeightF + 1.0f && index < photoCount
            ) {
                val photo = if (preloadedPhotos != null) {
                    preloadedPhotos.getOrNull(index)
                } else if (loadPhoto != null) {
                    loadPhoto(index)
                } else {
                    null
                }
                if (photo != null && !photo.isRecycled) {
                    try {
                        drawCroppedBitmap(canvas, photo, photoRect, zoom)
                    } finally {
                        // Photos are recycled right after drawing, so a loader must hand out
                        // bitmaps the renderer may own and recycle.
                        if (loadPhoto != null && !photo.isRecycled) {
                            photo.recycle()
                        }
                    }
                }
            }
            // Full-master formats skip per-slot DX codes here because they are drawn below on the
            // fixed six-column grid.
            if (drawDxCodes && !fullMasterCategoryFormat) {
                DxCodes.draw(
                    canvas, dxRect, dxNumber, dxCodeColor, style.dxBits7To13, style.dxBits15To18, output, scale,
                    pixelSampler,
                )
            }
        }
        LayoutAudit.logSlots(
            format, category, spec, style, style.indexSheetBackgroundUrl, edgePitch, gridWidth, gridHeight,
            sheetWidth.roundToInt(), stripHeight.roundToInt(), width, height, headerHeight, stripHeight, stripHeight,
            rowStep, originX, stripInset, photoWidth, photoHeight, photoHeight, stripInnerHeight, extraInset, cellGap,
            columnPitch, photoColumns, tailCrop, effectiveWidth, slotRects,
        )
        // Without the fixed edge layout, edge numbers are repeated for every row across the column
        // count EdgeNumbers derives from the effective width and the four configurations.
        if (!edgeFixed) {
            val wholeTop = EdgeNumbers.topWholeConfig(style, edgePitch, edgeScale)
            val halfTop = if (suppressHalf) null else EdgeNumbers.topHalfConfig(style, edgePitch, edgeScale)
            val wholeBottom = EdgeNumbers.bottomWholeConfig(style, edgePitch, edgeScale)
            val halfBottom = if (!suppressHalf) EdgeNumbers.bottomHalfConfig(style, edgePitch, edgeScale) else null
            val numberColumns = EdgeNumbers.columnCount(
                effectiveWidth,
                listOf(wholeTop, halfTop, wholeBottom, halfBottom),
                format,
                category,
            )
            if (numberColumns > 0) {
                for (row in 0 until rows) {
                    val rowTop = HashUtils2.gridPosition(row, rowStep, headerHeight, scale)
                    for (column in 0 until numberColumns) {
                        EdgeNumbers.draw(
                            canvas, rowTop, column, row, numberColumns, effectiveWidth, format, category,
                            edgeNumberColor, numberStyle, font, colors, topHalfFormat, bottomHalfFormat, wholeTop,
                            halfTop, wholeBottom, halfBottom, scale,
                        )
                    }
                }
            }
        }
        // Full-master formats draw DX codes on fixed 378-pitch cells, six per row. With a tail
        // crop, only the cell's left edge must lie inside the output, since the right part will be
        // cut anyway.
        if (fullMasterCategoryFormat) {
            for (row in 0 until rows) {
                for (column in 0 until 6) {
                    val rect = computeCellRect(
                        fullMasterCategoryFormat, layoutScale, originX, styleCellWidth, photoHeight, stripInset,
                        extraInset, headerHeight, rowStep, scale, columnPitch, column, row,
                    )
                    val rectLeft = rect.left
                    if (!(rectLeft < -0.5f) && (!(rect.top < -0.5f) &&
                            (if (hasTailCrop) !(rectLeft > outWidthF + 1.0f) else !(rect.right > outWidthF + 1.0f)) &&
                            !(rect.bottom > outHeightF + 1.0f))
                    ) {
                        // Numbering restarts from row*6; for example row 2, column 5 gives frame
                        // 18.
                        val dxNumber = min(max(row * 6 + column + 1, 1), 63)
                        if (drawDxCodes) {
                            DxCodes.draw(
                                canvas, rect, dxNumber, dxCodeColor, style.dxBits7To13, style.dxBits15To18, output,
                                scale, pixelSampler,
                            )
                        }
                    }
                }
            }
        }
        // Edge-fixed sheets draw edge numbers for exactly six fixed cells per row, and only for
        // cells lying fully inside the output.
        if (edgeFixed) {
            for (row in 0 until rows) {
                val rowTop = HashUtils2.gridPosition(row, rowStep, headerHeight, scale)
                for (column in 0 until 6) {
                    val rect = computeCellRect(
                        fullMasterCategoryFormat, layoutScale, originX, styleCellWidth, photoHeight, stripInset,
                        extraInset, headerHeight, rowStep, scale, columnPitch, column, row,
                    )
                    if (!(rect.left < -0.5f) && !(rect.top < -0.5f) && !(rect.right > outWidthF + 1.0f) &&
                        !(rect.bottom > outHeightF + 1.0f)
                    ) {
                        EdgeNumbers.draw(
                            canvas, rowTop, column, row, 6, effectiveWidth, format, category, edgeNumberColor,
                            numberStyle, font, colors,
                            RenderSupport.parseNumberFormat(style.edgeTopHalfNumberFormat),
                            RenderSupport.parseNumberFormat(style.edgeBottomHalfNumberFormat),
                            EdgeNumbers.topWholeConfig(style, edgePitch, edgeScale),
                            if (suppressHalf) null else EdgeNumbers.topHalfConfig(style, edgePitch, edgeScale),
                            EdgeNumbers.bottomWholeConfig(style, edgePitch, edgeScale),
                            if (suppressHalf) null else EdgeNumbers.bottomHalfConfig(style, edgePitch, edgeScale),
                            scale,
                        )
                    }
                }
            }
        }
        // Without a tail crop the full canvas is returned as is.
        if (!hasTailCrop) {
            RenderSupport.logRenderSummary(
                sheetWidth.toInt(), effectiveWidth.toInt(), outWidth, outHeight, scale, headerScale, output.width,
                output.height, width, height, tailCrop.toInt(), photoSpanEnd.toInt(),
            )
            return output
        }
        // The cropped width keeps the left part of the sheet. Example: sheet 2286, tailCrop 200
        // and scale 1 give finalWidth 2086, and the result is a subset bitmap of the output.
        val croppedWidth = if (tailCrop <= 0.5f) sheetWidth else max(1.0f, sheetWidth - tailCrop)
        val finalWidth = max(1, min(output.width, (croppedWidth * scale).roundToInt()))
        RenderSupport.logRenderSummary(
            sheetWidth.toInt(), effectiveWidth.toInt(), outWidth, outHeight, scale, headerScale, finalWidth,
            output.height, width, height, tailCrop.toInt(), photoSpanEnd.toInt(),
        )
        if (finalWidth >= output.width) {
            return output
        }
        return Bitmap.createBitmap(output, 0, 0, finalWidth, output.height)
    }

    /**
     * Shared instances, default sheet margins and volatile caches are kept here for the helpers
     * above and below.
     */
    companion object {
        @JvmField val KIND_ONE = SelrotecHelpers2(1)
        @JvmField val KIND_TWO = SelrotecHelpers2(2)
        @JvmField val KIND_THREE = SelrotecHelpers2(3)
        @JvmField val KIND_FOUR = SelrotecHelpers2(4)
        /**
         * Used as the margins of showBottomSheet when flag 8 is set.
         */
        @JvmField val defaultSlotSizes = intArrayOf(20, 24, 20, 32)
        @JvmField val KIND_SEVEN = SelrotecHelpers2(7)
        @JvmField val KIND_EIGHT = SelrotecHelpers2(8)
        @JvmField val KIND_NINE = SelrotecHelpers2(9)

        /**
         * Together these three fields form the camera-index cache that cameraIndexFor reads
         * lock-free and rewrites under the companion lock.
         */
        @Volatile @JvmField var cachedModels: List<CameraModelDto>? = null
        @Volatile @JvmField var cachedModelsKey: ModelCacheKey? = null
        @Volatile @JvmField var cachedModelIndex: CameraModelMap? = null
        /**
         * Created lazily by cacheBitmap; it stays null until the first bitmap is stored.
         */
        @Volatile @JvmField var bitmapCache: BitmapLruCache? = null

        /** The bitmap memory cache under the name the application's memory callbacks use. */
        val imageCache: BitmapLruCache? get() = bitmapCache

        /**
         * Stores a bitmap under its path, creating the cache on first use with a size chosen from
         * the large memory class. Example: a 256 MB class gives 64 MB, that is 67,108,864 bytes; a
         * missing ActivityManager is treated as 256. Recycled bitmaps are never stored.
         */
        @JvmStatic
        fun cacheBitmap(context: Context, path: String, bitmap: Bitmap) {
            if (bitmap.isRecycled) return
            val appContext = context.applicationContext
            if (bitmapCache == null) {
                // The double-checked lock makes concurrent first calls build a single cache; the
                // volatile field publishes it to other threads.
                synchronized(this) {
                    if (bitmapCache == null) {
                        val memoryClass = appContext.getSystemService(ActivityManager::class.java)?.largeMemoryClass ?: 256
                        val heapMb = memoryClass.coerceAtLeast(64)
                        val cacheMb = when {
                            heapMb <= 192 -> 40
                            heapMb <= 256 -> 64
                            heapMb <= 384 -> 80
                            heapMb <= 512 -> 96
                            else -> 128
                        }
                        bitmapCache = BitmapLruCache(cacheMb * 1048576)
                    }
                }
            }
            bitmapCache?.put(path, bitmap)
        }

        private const val HI_RES_READY_MIN_LONG_EDGE = 600
        private const val LEGACY_NEED_HIRES_MIN_LONG_EDGE = 2048
        private const val UPSCALED_FILE_RATIO_THRESHOLD = 0.95

        @JvmStatic
        suspend fun renderContactSheet(
            background: Bitmap,
            sheetWidth: Float,
            stripHeight: Float,
            spec: IndexSheetLayoutSpec,
            photoCount: Int,
            loadPhoto: (suspend (Int) -> Bitmap?)?,
            style: FilmModelCatalogContactSheetStyle,
            format: String,
            gridWidth: Double?,
            gridHeight: Double?,
            gridSpacing: Double?,
            colors: SheetColors,
            font: EdgeFont,
            drawDxCodes: Boolean,
            category: String?,
            cropZoom: Float,
            headerLogo: Bitmap?,
            typeface: Typeface?,
            pixelCap: Int?,
            outputScale: Float,
            suppressHalf: Boolean,
            numberStyle: EdgeNumberStyle,
        ): Bitmap? {
            // Delegates to the shared instance; renderIndexSheet reads no instance state, so the
            // choice of instance does not change the result.
            return KIND_FOUR.renderIndexSheet(
                background, sheetWidth, stripHeight, spec, photoCount, loadPhoto, style, format, gridWidth,
                gridHeight, gridSpacing, colors, font, drawDxCodes, category, cropZoom, headerLogo, typeface,
                pixelCap, outputScale, suppressHalf, numberStyle,
            )
        }

        @JvmStatic
        fun readImportMode(context: Context): MigrationMode {
            val id = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)
                .getString("photo_import_mode", "copy") ?: "copy"
            return MigrationMode.entries.find { it.prefValue == id } ?: MigrationMode.COPY
        }

        @JvmStatic
        fun wrapBytes(bytes: ByteArray): ByteBox {
            val size = bytes.size
            EmptyTables.checkOffsetAndCount(bytes.size.toLong(), 0L, size.toLong())
            return ByteBox(bytes.copyOfRange(0, size))
        }

        @JvmStatic
        fun fromUtf8(s: String): ByteBox {
            return ByteBox(Objects.requireNonNull(s.toByteArray(Charsets.UTF_8))).apply {
                text = s
            }
        }

        @JvmStatic
        fun writeHiResMarker(file: File, source: MarkerKind, capLongEdge: Int?) {
            val marker = hiResFileFor(file)
            marker.parentFile?.mkdirs()
            val json = JSONObject()
                .put("source", source.source)
                .put("markedAt", System.currentTimeMillis() / 1000.0)
                .apply {
                    capLongEdge?.let { put("capLongEdge", it) }
                }
            marker.writeText(json.toString())
        }

        @JvmStatic
        fun writeLegacyMarker(file: File) {
            writeHiResMarker(file, MarkerKind.LEGACY, null)
        }

        @JvmStatic
        fun hiResFileFor(file: File): File = File(file.parentFile, file.name + ".hi-res")

        @JvmStatic
        fun buildCameraIndex(entries: List<CameraModelDto>): CameraModelMap {
            if (entries.isEmpty()) {
                return CameraModelMap(emptyMap(), emptyMap())
            }
            val byId = LinkedHashMap<String, CameraModelDto>(entries.size)
            val byAlias = LinkedHashMap<String, MutableList<CameraModelDto>>(entries.size * 3)
            for (dto in entries) {
                val id = dto.id.trim().ifEmpty { null } ?: continue
                byId[id] = dto
                // Brands and names are trimmed, blank ones dropped and duplicates removed, so
                // every brand and name pair yields one alias.
                val brands = listOf(dto.brand, dto.displayBrand, dto.brandEn)
                    .mapNotNull { it?.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                val names = (listOf(dto.name) + (dto.names ?: emptyList()).map { it.value })
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                val aliases = mutableListOf<String>()
                // The whitespace-collapsed display name always comes first; every brand and name
                // pair follows. Example: brand B and name M 2 add the alias B M 2, and an alias
                // already listed is not added again.
                val displayName = collapseWhitespace(dto.displayName)
                if (displayName.isNotEmpty() && displayName !in aliases) {
                    aliases.add(displayName)
                }
                for (model in names) {
                    for (brand in brands) {
                        val alias = collapseWhitespace("$brand $model")
                        if (alias.isNotEmpty() && alias !in aliases) {
                            aliases.add(alias)
                        }
                    }
                }
                for (alias in aliases) {
                    byAlias.getOrPut(alias) { mutableListOf() }.add(dto)
                }
            }
            // Alias lists are frozen as read-only copies; one alias may map to several models.
            return CameraModelMap(byId, byAlias.mapValues { it.value.toList() })
        }

        @JvmStatic
        fun findCameraModel(value: String, index: CameraModelMap): CameraModelDto? {
            val key = collapseWhitespace(value)
            if (key.isEmpty()) {
                return null
            }
            val candidates = index.byAlias[key] ?: return null
            val unique = candidates.distinctBy { it.id }.singleOrNull() ?: return null
            // A model whose trimmed cameraType equals the fixed excluded value is never returned.
            return unique.takeIf { it.cameraType?.trim() != "一次性相机" }
        }

        @JvmStatic
        fun collapseWhitespace(value: String): String = value.trim().replace(Regex("\\s+"), " ")

        @JvmStatic
        fun resolveDxCodeColor(style: FilmModelCatalogContactSheetStyle, colors: SheetColors): Int {
            val hex = (style.dxCodeColor?.trim() ?: "").removePrefix("#")
            var color: Color? = null
            if (hex.length == 6) {
                val rgb = hex.toIntOrNull(16)
                if (rgb != null) {
                    color = Color(
                        (rgb shr 16 and 0xff) / 255.0f,
                        (rgb shr 8 and 0xff) / 255.0f,
                        (rgb and 0xff) / 255.0f,
                    )
                }
            }
            return (color ?: colors.dxLightColor).toArgb()
        }

        // Accepts both the standard and the URL-safe alphabet; returns null on malformed input.
        @JvmStatic
        fun decodeBase64(value: String): ByteBox? {
            // Trailing padding and whitespace are stripped first, so = is accepted only at the
            // end.
            var end = value.length
            while (end > 0) {
                val ch = value[end - 1]
                if (ch != '=' && ch != '\n' && ch != '\r' && ch != ' ' && ch != '\t') break
                end--
            }
            // The buffer is sized from the remaining character count, including any inner
            // whitespace; the exact length is trimmed at the end.
            val output = ByteArray((end * 6L / 8L).toInt())
            var bits = 0
            var bitCount = 0
            var outputLength = 0
            // Inner whitespace is skipped without advancing the group counter; any other character
            // outside both alphabets rejects the whole input.
            for (index in 0 until end) {
                val ch = value[index]
                val bitsValue = when (ch) {
                    in 'A'..'Z' -> ch.code - 65
                    in 'a'..'z' -> ch.code - 97 + 26
                    in '0'..'9' -> ch.code - 48 + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\n', '\r', ' ', '\t' -> continue
                    else -> return null
                }
                bits = (bits shl 6) or bitsValue
                // Every fourth character completes 24 bits, which are written as three bytes.
                if (++bitCount % 4 == 0) {
                    output[outputLength++] = (bits shr 16).toByte()
                    output[outputLength++] = (bits shr 8).toByte()
                    output[outputLength++] = bits.toByte()
                }
            }
            // A leftover of one character cannot form a byte and is rejected. Two characters hold
            // 12 bits and yield one byte; three hold 18 bits, are shifted to 24 and yield two
            // bytes. Example: six significant characters give 3 + 1 = 4 bytes.
            when (bitCount % 4) {
                1 -> return null
                2 -> output[outputLength++] = (bits shl 12 shr 16).toByte()
                3 -> {
                    bits = bits shl 6
                    output[outputLength++] = (bits shr 16).toByte()
                    output[outputLength++] = (bits shr 8).toByte()
                }
            }
            return ByteBox(if (output.size == outputLength) output else output.copyOf(outputLength))
        }

        @JvmStatic
        fun decodeHex(value: String): ByteBox? {
            // An odd length is logged as an invalid argument and gives null; digit validity is
            // left to HexChars.decodeDigit.
            if (value.length % 2 != 0) {
                Logger2.invalidArgument("Unexpected hex string: $value")
                return null
            }
            val result = ByteArray(value.length / 2)
            for (index in result.indices) {
                val high = HexChars.decodeDigit(value[index * 2])
                val low = HexChars.decodeDigit(value[index * 2 + 1])
                // The high nibble comes first. Example: the characters 1 and f give 1*16 + 15 =
                // 31.
                result[index] = ((high shl 4) + low).toByte()
            }
            return ByteBox(result)
        }

        @JvmStatic
        fun postLoginEvent(returnToSettings: Boolean) {
            val eventName = "login"
            if (eventName.isBlank()) {
                return
            }
            // Publishes a login navigation request stamped with System.nanoTime(), so two
            // consecutive requests for the same route still carry different values.
            MainActivity.themeState.value = InternalNavigationRequest(System.nanoTime(), eventName, returnToSettings)
        }

        @JvmStatic
        fun handleInternalRoute(intent: Intent?) {
            // Only intents with the internal-route action are handled; a missing or blank route
            // extra is ignored.
            if (intent?.action != "com.selrotec.action.OPEN_INTERNAL_ROUTE") {
                return
            }
            val route = intent.getStringExtra("com.selrotec.extra.INTERNAL_ROUTE")?.takeIf { it.isNotBlank() } ?: return
            MainActivity.themeState.value = InternalNavigationRequest(
                System.nanoTime(),
                route,
                intent.getBooleanExtra("com.selrotec.extra.RETURN_TO_SETTINGS", true),
            )
        }

        @JvmStatic
        fun launchDevOrder(context: Context, rollId: String, labId: String?) {
            val additionalRollIds = emptyList<String>()
            val intent = Intent(context, NativeDevelopmentOrderActivity::class.java)
                .putExtra("com.selrotec.extra.DEV_ORDER_ROLL_ID", rollId)
                .putExtra("com.selrotec.extra.DEV_ORDER_LAB_ID", labId)
                .putExtra("com.selrotec.extra.DEV_ORDER_READ_ONLY", true)
                .putExtra("com.selrotec.extra.DEV_ORDER_ADDITIONAL_ROLL_IDS", additionalRollIds.joinToString(","))
            context.startActivity(intent)
        }

        @JvmStatic
        fun getCachedBitmap(path: String): Bitmap? {
            // A cached bitmap that has since been recycled is evicted and reported as missing.
            val bitmap = bitmapCache?.get(path) ?: return null
            if (bitmap.isRecycled) {
                bitmapCache?.remove(path)
                return null
            }
            return bitmap
        }

        @JvmStatic
        fun isThumbnailType(type: ImageSize3): Boolean =
            type == ImageSize3.HOME_COVER || type == ImageSize3.HOME_THUMB || type == ImageSize3.GRID_THUMB

        @JvmStatic
        fun readLongEdge(file: File): Int? {
            if (!file.exists()) return null
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, options)
            val w = options.outWidth.takeIf { it > 0 } ?: return null
            val h = options.outHeight.takeIf { it > 0 } ?: return null
            return maxOf(w, h)
        }

        @JvmStatic
        fun isHiResReady(file: File, targetPixelCap: Int?): Boolean {
            if (!isHiResFileSufficient(file, targetPixelCap) &&
                (!hiResFileFor(file).exists() || !RenderSupport.isMarkerValid(file))
            ) {
                if (hiResFileFor(file).exists()) {
                    val longEdge = readLongEdge(file)
                    if (longEdge != null && longEdge >= HI_RES_READY_MIN_LONG_EDGE) {
                        return true
                    }
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun isHiResFileSufficient(file: File, targetPixelCap: Int?): Boolean {
            if (!file.exists()) return false
            val longEdge = readLongEdge(file) ?: return false
            if (longEdge < LEGACY_NEED_HIRES_MIN_LONG_EDGE) {
                if (!hiResFileFor(file).exists() || targetPixelCap == null) {
                    return false
                }
                if (targetPixelCap <= 0 || longEdge < (targetPixelCap * UPSCALED_FILE_RATIO_THRESHOLD).toInt()) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        internal fun describeLayout(offsetY: Float, label: String, cfg: EdgeNumberConfig?): String {
            if (cfg == null) return "$label=-"
            val origin = "o=(${cfg.startX.toInt()},${(offsetY + cfg.startY).toInt()})"
            return "${label}[$origin" +
                "gap=${cfg.gap.toInt()}" +
                "fs=${cfg.fontSize.toInt()}" +
                "]"
        }

        @JvmStatic
        fun computeScale(
            srcWidth: Int,
            srcHeight: Int,
            desiredScale: Float,
            maxPixels: Int?,
            maxDim: Int?,
        ): Float {
            val desiredScaleClamped = max(0.1f, desiredScale)
            val maxScale = minOf(32767.0f / max(srcWidth, 1).toFloat(), 32767.0f / max(srcHeight, 1).toFloat())
            val dimScale = if (maxDim != null && maxDim > 0) {
                minOf(
                    maxDim.toFloat() / max(srcWidth, 1).toFloat(),
                    maxDim.toFloat() / max(srcHeight, 1).toFloat(),
                )
            } else {
                Float.MAX_VALUE
            }
            // Example: a 2286x1200 source, desired 2, 18,000,000 pixels and maxDim 7168 give a
            // pixelScale of about 2.56, a dimScale of about 3.14 and a result of 2.
            return if (maxPixels != null) {
                val srcPixels = max(1L, srcWidth.toLong() * srcHeight.toLong())
                val pixelScale = sqrt(maxPixels.toDouble() / srcPixels.toDouble()).toFloat()
                max(0.5f, minOf(desiredScaleClamped, pixelScale, maxScale, dimScale))
            } else {
                max(0.5f, minOf(desiredScaleClamped, minOf(maxScale, dimScale)))
            }
        }

        @JvmStatic
        fun matchesCameraModel(entity: FilmRollEntity, model: String): Boolean {
            if (!entity.cameraModelId.isNullOrBlank()) {
                return false
            }
            val normalizedModel = collapseWhitespace(model)
            if (normalizedModel.isEmpty()) {
                return false
            }
            return collapseWhitespace(entity.cameraModel ?: "") == normalizedModel
        }

        @JvmStatic
        fun drawCroppedBitmap(canvas: Canvas, bitmap: Bitmap, destinationRect: RectF, aspectRatio: Float) {
            val sourceRect = Rect(0, 0, bitmap.width, bitmap.height)
            val sourceWidth = sourceRect.width().toFloat().coerceAtLeast(1f)
            val sourceHeight = sourceRect.height().toFloat().coerceAtLeast(1f)
            val destWidth = max(destinationRect.width(), 1f)
            val destHeight = max(destinationRect.height(), 1f)
            val clampedAspect = min(max(aspectRatio, 1f), 1.4f)
            val targetAspect = destWidth / destHeight

            var cropWidth = sourceWidth
            var cropHeight = sourceHeight
            // Example: a 4000x3000 source into a 300x200 slot keeps the full width and a height of
            // 2666.7; with 1.2 the crop becomes 3333.3x2222.2, starting at (333.3, 388.9).
            if (sourceWidth / sourceHeight > targetAspect) {
                cropWidth = sourceHeight * targetAspect
            } else {
                cropHeight = sourceWidth / max(targetAspect, 0.0001f)
            }
            cropWidth = max(1f, min(sourceWidth, cropWidth / clampedAspect))
            cropHeight = max(1f, min(sourceHeight, cropHeight / clampedAspect))
            val left = sourceRect.left + (sourceWidth - cropWidth) / 2f
            val top = sourceRect.top + (sourceHeight - cropHeight) / 2f
            // The crop is snapped to whole pixels inside the bitmap and kept at least one pixel
            // wide and high.
            val startX = kotlin.math.floor(left).toInt().coerceIn(0, bitmap.width - 1)
            val startY = kotlin.math.floor(top).toInt().coerceIn(0, bitmap.height - 1)
            val endX = min(bitmap.width, max(startX + 1, kotlin.math.floor(left + cropWidth).toInt()))
            val endY = min(bitmap.height, max(startY + 1, kotlin.math.floor(top + cropHeight).toInt()))
            val cropped = Rect(startX, startY, endX, endY)

            canvas.save()
            canvas.clipRect(destinationRect)
            if (cropped.width() > 0 && cropped.height() > 0) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
                canvas.drawBitmap(bitmap, cropped, destinationRect, paint)
            } else {
                // The fallback scales the whole bitmap to cover the destination, enlarged by the
                // clamped factor and centred, relying on the clip set above.
                val scale = max(destWidth / sourceWidth, destHeight / sourceHeight) * clampedAspect
                val halfWidth = sourceWidth * scale / 2f
                val halfHeight = sourceHeight * scale / 2f
                val fallback = RectF(
                    destinationRect.centerX() - halfWidth,
                    destinationRect.centerY() - halfHeight,
                    destinationRect.centerX() + halfWidth,
                    destinationRect.centerY() + halfHeight,
                )
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
                canvas.drawBitmap(bitmap, sourceRect, fallback, paint)
            }
            canvas.restore()
        }

        @JvmStatic
        fun computeCellRect(
            dxFixed: Boolean,
            layoutScale: Float,
            originX: Float,
            cellWidth: Float,
            cellHeight: Float,
            stripInset: Float,
            extraInset: Float,
            headerInset: Float,
            rowStep: Float,
            scale: Float,
            columnPitch: Float,
            column: Int,
            row: Int,
        ): RectF {
            val top = (stripInset + extraInset) * scale + HashUtils2.gridPosition(row, rowStep, headerInset, scale)
            if (dxFixed) {
                // Fixed DX layout: 378-unit pitch with a 360x240 cell.
                val left = (column * 378.0f * layoutScale + originX) * scale
                return RectF(left, top, 360.0f * layoutScale * scale + left, 240.0f * layoutScale * scale + top)
            }
            // Non-fixed cells sit on the same column grid as the photos and take the given cell
            // size.
            val left = HashUtils2.gridPosition(column, columnPitch, originX, scale)
            return RectF(left, top, cellWidth * scale + left, cellHeight * scale + top)
        }

        @JvmStatic
        fun showBottomSheet(
            activity: ComponentActivity,
            colors: ThemeColors?,
            bg: Int,
            margins: IntArray?,
            scrollValue: Float?,
            onHidden: (() -> Unit)?,
            appendForm: DetailFormBuilder.() -> Unit,
            flags: Int,
        ): DeferredViewAction {
            // Without flag 2, colors must be non-null or the unwrap throws.
            val useColors = if ((flags and 2) != 0) ThemeColors.colors(activity) else colors!!
            val useBg = if ((flags and 4) != 0) useColors.surface else bg
            val useMargins = if ((flags and 8) != 0) defaultSlotSizes else margins
            val wrapInScroll = (flags and 0x10) == 0
            val postValue = if ((flags and 0x20) != 0) null else scrollValue
            val heightRatio: Float? = if ((flags and 0x40) != 0) null else 0.55f
            val floating = (flags and 0x80) == 0
            val hiddenAction: (() -> Unit)? = if ((flags and 0x100) != 0) { {} } else onHidden
            val builder = DetailFormBuilder(activity, useColors, useMargins)
            builder.appendForm()
            val content = builder.root
            val sheetView: ViewGroup = if (wrapInScroll) {
                NestedScrollView(activity, null).also { it.addView(content) }
            } else {
                content
            }
            val sheet = DeferredViewAction()
            sheet.enabled = true
            sheet.action = {}
            val onClosed = SheetClosedAction(sheet, hiddenAction)
            val scrimColor = android.graphics.Color.argb(90, 0, 0, 0)
            val decor = activity.window.decorView as ViewGroup
            // Any overlay left by an earlier sheet is removed, so at most one tagged overlay
            // exists on the decor view.
            decor.findViewWithTag<View?>("selrotec_sheet_overlay")?.let { decor.removeView(it) }
            val dismissed = Ref.BooleanRef()
            // The dismiss action sits in a mutable reference so the scrim click and back
            // callbacks, created before it, call the final action assigned a few lines later.
            val dismissAction = Ref.ObjectRef<() -> Unit>()
            dismissAction.element = {}
            val insetsController = androidx.core.view.WindowInsetsControllerCompat(activity.window, decor)
            val backCallback = SheetBackCallback(dismissAction)
            val overlay = FrameLayout(activity)
            overlay.tag = "selrotec_sheet_overlay"
            // Floating sheets keep a transparent overlay; otherwise a translucent black scrim is
            // shown and tapping it dismisses the sheet.
            overlay.setBackgroundColor(if (floating) 0 else scrimColor)
            if (!floating) {
                overlay.setOnClickListener { dismissAction.element() }
            }
            dismissAction.element = SheetDismissAction(dismissed, backCallback, overlay, onClosed, activity, insetsController)
            val radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, activity.resources.displayMetrics)
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.setColor(useBg)
            // Only the top two corners are rounded, with a 28 dp radius; the bottom corners stay
            // square against the screen edge.
            shape.cornerRadii = floatArrayOf(radiusPx, radiusPx, radiusPx, radiusPx, 0f, 0f, 0f, 0f)
            sheetView.background = shape
            sheetView.clipToOutline = true
            if (floating) {
                sheetView.elevation =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics)
            }
            sheetView.setOnClickListener(SheetClickListener(activity, insetsController))
            val paddingBottom = sheetView.paddingBottom
            // The listener is given the sheet's original bottom padding, which it receives as a
            // fixed base value.
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(sheetView, SheetInsetsListener(paddingBottom))
            val behaviorRef = Ref.ObjectRef<BottomSheetBehavior<ViewGroup>?>()
            val container: ViewGroup
            // With a height ratio, the sheet gets a hideable BottomSheetBehavior inside a
            // CoordinatorLayout, peeking at 55 percent of the screen height. Example: a 2400-pixel
            // screen gives a peek of 1320.
            if (heightRatio != null) {
                container = CoordinatorLayout(activity, null)
                val screenHeight = activity.resources.displayMetrics.heightPixels.toFloat()
                val peekHeight = (heightRatio * screenHeight).toInt()
                val layoutParams = CoordinatorLayout.LayoutParams(-1, -2)
                val behavior = BottomSheetBehavior<View>()
                behavior.isHideable = true
                behavior.skipCollapsed = false
                behavior.peekHeight = peekHeight
                behavior.addBottomSheetCallback(SheetHiddenCallback(dismissAction))
                layoutParams.behavior = behavior
                container.addView(sheetView, layoutParams)
                // The behavior is read back from the sheet's layout params, so show logic posted
                // later can drive its state.
                behaviorRef.element = BottomSheetBehavior.from(sheetView)
            } else {
                container = sheetView
            }
            // The back callback is registered before the overlay is added, so back presses dismiss
            // the sheet while it is shown.
            activity.onBackPressedDispatcher.addCallback(backCallback)
            decor.addView(overlay, ViewGroup.LayoutParams(-1, -1))
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and 80 is Gravity.BOTTOM, so a plain
            // sheet hugs the bottom edge with its own height.
            overlay.addView(
                container,
                FrameLayout.LayoutParams(-1, if (heightRatio != null) -1 else -2, 80),
            )
            // Showing is posted so it runs after the sheet has been attached and laid out.
            sheetView.post(SheetShowRunnable(sheetView, overlay, behaviorRef, heightRatio))
            sheet.action = { dismissAction.element() }
            sheet.container = sheetView
            // The initial scroll value is applied after the content's first layout, through the
            // builder that created the form.
            if (postValue != null) {
                content.post(SheetScrollRunnable(activity, postValue, builder))
            }
            return sheet
        }
    }
}
