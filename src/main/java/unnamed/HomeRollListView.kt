/*
 * Builds the native home list in code: a RecyclerView that fills this frame, a floating create
 * button at the bottom, and a top bar held in topBar, which is not made a child of this frame. The
 * top bar holds the title row with sort and settings buttons, and a scrolling strip of camera
 * chips. The activity fills the data fields and callbacks and then calls rerender. rerender
 * rebuilds the strip and turns the rolls into header rows, roll rows or a single empty message for
 * FilmRollHomeAdapter. The top bar's height becomes the list's top padding, and bottomInset lifts
 * both the list's bottom padding and the create button.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.NativeHomeActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab
import com.selrotec.data.model.Photo
import com.selrotec.data.repository.FilmRollSortOption
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The native home list: a top bar with the camera strip and the sort button, the roll cards in
 * sections, and the button that opens a new roll. The host activity wires the callbacks.
 */
class HomeRollListView(val activity: NativeHomeActivity) : FrameLayout(activity) {

    /** A row of the list. */
    sealed class SectionBase
    /**
     * This is the only row when no roll passes the camera filter; its text depends on whether a
     * camera is selected.
     */
    data class EmptyMessage(val message: String) : SectionBase()
    /**
     * sectionId is the title prefixed with "section:".
     */
    data class Section(val sectionId: String, val sectionTitle: String) : SectionBase()
    /**
     * One roll card.
     */
    data class RollItem(val roll: FilmRollEntity) : SectionBase()

    @JvmField val recyclerView = RecyclerView(activity)
    @JvmField val rollAdapter = FilmRollHomeAdapter(this)
    @JvmField val topBar = LinearLayout(activity)
    private val cameraStrip = LinearLayout(activity)
    private val sortButton = TextView(activity)
    private val createButton = TextView(activity)

    val fontStyler = TextTypefaceHelper(activity)
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * When run, it asks the adapter to prefetch rows of recyclerView with an argument of 1.
     */
    val refreshRunnable = Runnable { rollAdapter.prefetchRows(recyclerView, 1) }
    /**
     * This is a kind 0 ScrollTask without animation; rerender posts its own animated kind 0 task
     * instead of reusing this one.
     */
    val scrollRunnable = ScrollTask(this, false, 0)
    val listTag = "home-roll-list"
    var lastStateKey: String? = null
    var lastFrameTime = 0L
    var hideCameraAdd = false
    var headerBottom = 0
    /**
     * This value is added to the list's bottom padding and the create button's margin. After
     * changing it, call updateCreateButtonPosition for the button. The list's bottom padding only
     * picks it up on the next setListTopPadding call that brings a different top.
     */
    var bottomInset = 0
    var overlayHeight = 0

    /**
     * While this is set, every rerender sets loadPending and posts an animated ScrollTask after
     * the new rows are applied.
     */
    @JvmField var pendingScroll: ScrollAnchor? = null
    @JvmField var scrollMode: ScrollMode = ScrollMode.OneShot
    @JvmField var loadPending = false
    /**
     * This is an index into cameras, and null means all cameras. An index past the end also shows
     * every roll, because buildRows looks it up with getOrNull.
     */
    @JvmField var selectedCameraIndex: Int? = null

    // Callbacks, set by the activity.
    @JvmField var onOpenHomeCameraPicker: () -> Unit = {}
    @JvmField var onSelectHomeCameraIndex: (Int?) -> Unit = {}
    @JvmField var onShowPaywall: () -> Unit = {}
    var onLoginRequired: () -> Unit = {}
    var onCreateRoll: () -> Unit = {}
    var onRollClick: (String) -> Unit = {}
    var onGoToLabs: (String) -> Unit = {}
    var onFillSecret: (String) -> Unit = {}
    var onOpenOrderDetail: (String) -> Unit = {}
    var onOpenOrderView: (String) -> Unit = {}
    var onImportClick: (String) -> Unit = {}
    var onCoverClick: (FilmRollEntity) -> Unit = {}
    var onDeleteRollClick: (FilmRollEntity) -> Unit = {}
    var onSortSelected: (FilmRollSortOption) -> Unit = {}
    var onTopPaddingChanged: (Int) -> Unit = {}
    var onPinHomeCamera: (String) -> Unit = {}
    var onDeleteHomeCamera: (String) -> Unit = {}
    var onRenameHomeCamera: (String, String) -> Unit = { _, _ -> }
    var onOpenCameraIntro: (CameraModelDto) -> Unit = {}
    var onModelCoverFailed: (String, String?) -> Unit = { _, _ -> }
    var onRequestCloudFallback: (String, Photo, Int) -> Unit = { _, _, _ -> }

    // Data shown.
    var rolls: List<FilmRollEntity>? = null
    var cameras: List<CameraEntry> = emptyList()
    var cameraRollsFiltered: List<CameraModelDto> = emptyList()
    var filmModels: List<FilmModel> = emptyList()
    var visibleRollsSource: List<Lab> = emptyList()
    var sortOption: FilmRollSortOption? = null
    /**
     * This is true only for null. An out-of-range index gives false here, although buildRows shows
     * all rolls for it.
     */
    val showAllCameras: Boolean get() = selectedCameraIndex == null

    init {
        // The theme is read once here for the frame background and the top bar colours. Only the
        // camera chips are restyled on each rerender.
        val dark = isDarkMode()
        setBackgroundColor(if (dark) 0xFF000000.toInt() else 0xFFF2F2F7.toInt())
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = rollAdapter
        // Rows draw into the top and bottom padding while scrolling instead of being clipped at
        // the padding edge.
        recyclerView.clipToPadding = false
        recyclerView.addOnScrollListener(RecyclerScrollListener(2, this))
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        topBar.orientation = LinearLayout.VERTICAL
        topBar.setPadding(dp(16), dp(8), dp(16), dp(8))
        val titleRow = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        val title = TextView(activity)
        fontStyler.setStyledText(title, "胶卷", FontWeight2.Semibold)
        title.textSize = 28f
        title.setTextColor(blackOf())
        // Zero width with weight 1 makes the title take the remaining width, which pushes sort and
        // settings to the row's end.
        titleRow.addView(title, LinearLayout.LayoutParams(0, -2, 1f))
        sortButton.text = "排序"
        sortButton.textSize = 14f
        sortButton.setTextColor(blackOf())
        sortButton.setPadding(dp(12), dp(6), dp(12), dp(6))
        // A stroke width of 0 means roundedBackground adds no stroke.
        sortButton.background = roundedBackground(secondaryButtonBgOf(), dp(16), 0, 0)
        val sortAnchor = FrameLayout(activity)
        sortAnchor.addView(sortButton)
        // The click is set on the wrapping frame, and ClickHandler2 receives that frame rather
        // than the button.
        sortAnchor.setOnClickListener(ClickHandler2(this, sortAnchor, 7))
        titleRow.addView(sortAnchor)
        titleRow.addView(TextView(activity).apply {
            text = "设置"
            textSize = 14f
            setTextColor(blackOf())
            setPadding(dp(12), dp(6), dp(12), dp(6))
            // A new ActionTask of kind 6 is built and run on every tap.
            setOnClickListener { ActionTask(this@HomeRollListView, activity, 6).invoke() }
        })
        topBar.addView(titleRow)
        val stripScroll = HorizontalScrollView(activity).apply { isHorizontalScrollBarEnabled = false }
        cameraStrip.orientation = LinearLayout.HORIZONTAL
        cameraStrip.setPadding(0, dp(10), 0, dp(4))
        stripScroll.addView(cameraStrip)
        topBar.addView(stripScroll)
        // Each layout of the bar keeps the list's top padding equal to the bar's height; unchanged
        // heights are ignored by setListTopPadding.
        topBar.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> setListTopPadding(v.height) }

        createButton.text = "打开新卷"
        createButton.textSize = 16f
        createButton.gravity = Gravity.CENTER
        createButton.setTextColor(primaryButtonFgOf())
        createButton.background = roundedBackground(primaryButtonBgOf(), dp(24), 0, 0)
        createButton.setOnClickListener(ActionClickListener4(this, 1))
        // The button is 180 by 48 dp and anchored bottom-centre; its bottom margin is set by
        // updateCreateButtonPosition.
        addView(createButton, LayoutParams(dp(180), dp(48), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        // This applies the 24 dp margin before the first layout, while bottomInset is still 0.
        updateCreateButtonPosition()
    }

    /**
     * Rounds to the nearest pixel for positive values: 10 dp at density 2.75 is 27.5, plus 0.5 is
     * 28.0, so 28 px.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
    fun isDarkMode(): Boolean = SelrotecUtils3.isDarkTheme(context)
    /**
     * Every colour helper reads the theme again on each call. blackOf is the main text colour, so
     * it is white in dark mode.
     */
    fun blackOf(): Int = if (isDarkMode()) 0xFFFFFFFF.toInt() else 0xFF111111.toInt()
    fun secondaryOf(): Int = if (isDarkMode()) 0xFF9A9AA0.toInt() else 0xFF6B6B70.toInt()
    fun cardBgOf(): Int = if (isDarkMode()) 0xFF1C1C1E.toInt() else 0xFFFFFFFF.toInt()
    fun secondaryButtonBgOf(): Int = if (isDarkMode()) 0xFF2C2C2E.toInt() else 0xFFE9E9EE.toInt()
    /**
     * The primary button inverts the page: its fill matches blackOf, and primaryButtonFgOf gives
     * the opposite colour for its text.
     */
    fun primaryButtonBgOf(): Int = if (isDarkMode()) 0xFFFFFFFF.toInt() else 0xFF111111.toInt()
    fun primaryButtonFgOf(): Int = if (isDarkMode()) 0xFF111111.toInt() else 0xFFFFFFFF.toInt()

    /** Style 2 is a section title (medium), every other style regular text. */
    fun applyTextStyle(textView: TextView, text: String, style: Int) {
        fontStyler.setStyledText(textView, text, if (style == 2) FontWeight2.Medium else FontWeight2.Regular)
    }

    fun applyRippleWithColor(view: View, radius: Int, color: Int) {
        // The ripple is translucent white in dark mode and translucent black in light mode. With a
        // null mask, the rounded content background bounds it.
        val ripple = if (isDarkMode()) 0x33FFFFFF else 0x1A000000
        view.background = RippleDrawable(ColorStateList.valueOf(ripple), roundedBackground(color, radius, 0, 0), null)
    }

    fun setListTopPadding(padding: Int) {
        // Returning early on an unchanged top keeps repeated bar layouts from resetting the
        // padding and requesting a list layout each time.
        if (recyclerView.paddingTop == padding) return
        // The bottom leaves 96 dp plus bottomInset, more than the create button's 48 dp plus its
        // 24 dp margin (72 dp), so the last row can scroll clear of it.
        recyclerView.setPadding(0, padding, 0, dp(96) + bottomInset)
    }

    /**
     * The cast relies on createButton having been added with FrameLayout params, which init does
     * before it first calls this method.
     */
    fun updateCreateButtonPosition() {
        (createButton.layoutParams as LayoutParams).bottomMargin = dp(24) + bottomInset
        createButton.requestLayout()
    }

    fun onCreateClick() = onCreateRoll()

    /** Shot date and photo count of a roll, such as "2024.05.01 · 36 张". */
    fun rollSubtitle(roll: FilmRollEntity): String {
        val parts = ArrayList<String>()
        // The start of shooting is preferred over the single shooting date.
        val shot = roll.shootingStartDateAt ?: roll.shootingDateAt
        if (shot != null) {
            val c = Calendar.getInstance().apply { timeInMillis = shot }
            // Calendar months count from 0, hence the +1: May is 4 and prints as 05.
            parts.add(String.format("%d.%02d.%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)))
        }
        // A camera model that is null or only spaces is left out.
        roll.cameraModel?.trim()?.takeIf { it.isNotEmpty() }?.let { parts.add(it) }
        // The count is always present, so a roll with no date and no camera model shows only "36
        // 张".
        parts.add("${roll.photoCount} 张")
        return parts.joinToString(" · ")
    }

    /** The roll's photos, as stored in its JSON. */
    fun buildRollItems(roll: FilmRollEntity): List<Photo> =
        runCatching { Gson().fromJson<List<Photo>>(roll.photosJson, object : TypeToken<List<Photo>>() {}.type) }.getOrNull().orEmpty()

    /**
     * Each opener runs a RollClickListener for the roll with a different kind number and passes
     * this view as the clicked view.
     */
    fun openRollDetail(roll: FilmRollEntity) = RollClickListener(this, roll, 4).onClick(this)
    fun openLabsSection(roll: FilmRollEntity) = RollClickListener(this, roll, 1).onClick(this)
    fun openLabScan(roll: FilmRollEntity) = RollClickListener(this, roll, 3).onClick(this)
    fun openOrderDetail(roll: FilmRollEntity) = RollClickListener(this, roll, 0).onClick(this)
    fun openImportDetail(roll: FilmRollEntity) = RollClickListener(this, roll, 7).onClick(this)
    fun openLoginSection() = onLoginRequired()

    fun showBrokenCameraDialog(entry: CameraEntry) {
        AlertDialogs.createSelrotecAlertDialog(context)
            .setTitle("相机数据已损坏")
            .setMessage("「${entry.displayLabel("相机")}」缺少机型信息，请删除后重新添加。")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除相机") { _, _ -> onDeleteHomeCamera(entry.displayLabel("")) }
            .show()
    }

    fun onCameraCoverFailed(url: String, message: String?) {
        // The URL's key is dropped from PhotoImageBinder first, and a toast appears only when
        // there is a message.
        PhotoImageBinder.forgetKey(url)
        if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** First visible adapter position and its top offset. */
    fun firstVisibleAnchor(): Pair<Int, Int> {
        val lm = recyclerView.layoutManager as LinearLayoutManager
        // findFirstVisibleItemPosition gives -1 on an empty list, which is raised to 0.
        val position = lm.findFirstVisibleItemPosition().coerceAtLeast(0)
        val top = lm.findViewByPosition(position)?.top ?: 0
        // The offset is measured from the padding edge: a row at top 120 under a 120 px top
        // padding gives 0. If no view is found, the offset is minus the padding.
        return position to top - recyclerView.paddingTop
    }

    fun scrollAnchorFor(rollId: String): ScrollAnchor {
        // This records the current viewport, not the roll's own row; the rollId lets
        // anchorPosition find the roll again after the rows change.
        val (position, offset) = firstVisibleAnchor()
        return ScrollAnchor(rollId, position, offset)
    }

    /** The row of the anchored roll, else its saved position if still in range, else -1. */
    fun anchorPosition(anchor: ScrollAnchor): Int {
        // Looking up by id comes first, so rows inserted or removed above the roll don't shift the
        // target. If the id is gone, a saved position of 5 with only 3 rows gives -1.
        val byId = rollAdapter.findRollPosition(anchor.rollId)
        if (byId >= 0) return byId
        return if (anchor.position in rollAdapter.rows.indices) anchor.position else -1
    }

    /**
     * This ScrollTask runs at once, unlike the one rerender posts.
     */
    fun scrollToTop(animate: Boolean) = ScrollTask(this, animate, 1).run()

    /** Rebuilds the camera strip and the rows. */
    fun rerender() {
        // The order matters: the strip is rebuilt first, and labs is set before the rows, so
        // binding sees the current film models. notifyDataSetChanged then rebinds every row.
        renderCameraStrip()
        rollAdapter.labs = filmModels
        val rows = buildRows()
        rollAdapter.rows = rows
        rollAdapter.notifyDataSetChanged()
        if (pendingScroll != null) {
            // loadPending is raised before posting. Posting runs the scroll after the new rows
            // have been laid out.
            loadPending = true
            post(ScrollTask(this, true, 0))
        }
    }

    private fun buildRows(): List<SectionBase> {
        val all = rolls.orEmpty()
        // If the index is past the end of cameras, camera is null and no filter is applied.
        val camera = selectedCameraIndex?.let { cameras.getOrNull(it) }
        val cameraId = camera?.id?.trim()
        // Ids are compared after trimming both sides. If the selected camera's id is null, rolls
        // with a null cameraModelId match it.
        val shown = if (camera == null) all else all.filter { it.cameraModelId?.trim() == cameraId }
        if (shown.isEmpty()) {
            return listOf(EmptyMessage(if (camera == null) "还没有胶卷，点击下方按钮打开新卷" else "这台相机还没有胶卷"))
        }
        val rows = ArrayList<SectionBase>()
        var lastKey: String? = null
        for (roll in shown) {
            val key = sectionTitleOf(roll)
            // A header is added whenever the title differs from the previous titled roll's, so one
            // header per group needs rolls sorted by that key. Titles 2024, 2024, 2023 give header
            // 2024, roll, roll, header 2023, roll. A null title adds no header and does not reset
            // lastKey.
            if (key != null && key != lastKey) {
                rows.add(Section("section:$key", key))
                lastKey = key
            }
            rows.add(RollItem(roll))
        }
        return rows
    }

    /** Rolls sorted by shot date group by year, by film type by film, by location by place. */
    private fun sectionTitleOf(roll: FilmRollEntity): String? = when (sortOption) {
        // The section title is the year of the start or single shooting date, or a fixed label
        // when neither date is set.
        FilmRollSortOption.BY_SHOT_AT -> shotTimeMillis(roll)?.let { Calendar.getInstance().apply { timeInMillis = it }.get(Calendar.YEAR).toString() } ?: "未记录拍摄时间"
        FilmRollSortOption.BY_FILM_TYPE -> displayModelName(roll, filmModels)
        // The sentinel string from resolveLocationName is replaced by the label
        // unknownLocationLabel gives for the default locale.
        FilmRollSortOption.BY_LOCATION -> resolveLocationName(roll).takeIf { it != "__selrotec_unknown_location__" } ?: unknownLocationLabel(Locale.getDefault())
        else -> null
    }

    private fun renderCameraStrip() {
        // The strip is rebuilt entirely on each rerender: the all chip first, then the cameras in
        // list order, then the add chip last.
        cameraStrip.removeAllViews()
        val all = TextView(context)
        all.text = "全部"
        styleChip(all, selectedCameraIndex == null)
        all.setOnClickListener { ZeroArgAction(this, 0).invoke() }
        cameraStrip.addView(all)
        cameras.forEachIndexed { index, entry ->
            val chip = TextView(context)
            chip.text = entry.displayLabel("相机")
            styleChip(chip, selectedCameraIndex == index)
            // A tap selects the camera; a tap on the selected one opens its intro.
            chip.setOnClickListener { CameraModelConfirmAction(entry, this, selectedCameraIndex == index, index).invoke() }
            // Returning true consumes the long press, so no click follows it.
            chip.setOnLongClickListener { LambdaDispatcher3(this, entry, 11).invoke(it); true }
            cameraStrip.addView(chip)
        }
        val add = TextView(context)
        add.text = "+ 添加相机"
        styleChip(add, false)
        add.setOnClickListener { ZeroArgAction(this, 1).invoke() }
        cameraStrip.addView(add)
    }

    private fun styleChip(chip: TextView, selected: Boolean) {
        chip.textSize = 14f
        chip.setPadding(dp(14), dp(6), dp(14), dp(6))
        chip.setTextColor(if (selected) primaryButtonFgOf() else blackOf())
        chip.background = roundedBackground(if (selected) primaryButtonBgOf() else secondaryButtonBgOf(), dp(16), 0, 0)
        // Fresh params are set here, and addView keeps them, which gives every chip its 8 dp end
        // margin.
        chip.layoutParams = LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(8) }
    }

    companion object {
        /** A rounded rectangle filled with [color], with an optional stroke. */
        @JvmStatic
        fun roundedBackground(color: Int, radius: Int, strokeWidth: Int, strokeColor: Int): Drawable =
            GradientDrawable().apply {
                setColor(color)
                cornerRadius = radius.toFloat()
                // A stroke is drawn only for a positive width.
                if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
            }

        @JvmStatic
        fun displayModelName(roll: FilmRollEntity, models: List<FilmModel>): String =
            SelrotecUtils.resolveRollDisplayName(roll, models)

        /** The start of shooting, else the single shooting date; null when neither is set. */
        @JvmStatic
        fun shotTimeMillis(roll: FilmRollEntity): Long? = roll.shootingStartDateAt ?: roll.shootingDateAt

        /** Sets the pressed state of every view under [view]; [count] counts the views changed. */
        @JvmStatic
        fun setCardsSelectable(selectable: Boolean, count: Ref.IntRef, view: View) {
            // The count grows only for views whose pressed state actually changes, so a second
            // call with the same value adds 0.
            if (view.isPressed != selectable) {
                view.isPressed = selectable
                count.element++
            }
            // Recurses depth-first through every descendant of a ViewGroup; a plain View ends the
            // recursion.
            if (view is ViewGroup) for (i in 0 until view.childCount) setCardsSelectable(selectable, count, view.getChildAt(i))
        }
    }
}

/** How a restored scroll position is used. */
enum class ScrollMode { OneShot }
