/*
 * Builds and fills the home-screen card of a film roll as a vertical LinearLayout whose views are
 * all created in code. The init block lays out a header row, a row of four thumbnails and a row of
 * three equal-width buttons, taking sizes and styling helpers from the HomeRollListView passed as
 * theme. bind then writes one roll's count, lab name, cover and first four photos into those views
 * through PhotoImageBinder, and can run again on the same card for another roll. The long-press
 * menu passes the chosen item to RollClickListener together with the list and the roll.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel

/**
 * The card of one roll on home: cover, title, subtitle, photo count and order status, up to four
 * photo thumbnails, and the scan/order and import buttons. [theme] is the list that styles it.
 */
@SuppressLint("ViewConstructor")
class FilmRollCardView(val theme: HomeRollListView, context: Context) : LinearLayout(context) {
    val coverContainer = FrameLayout(context)
    val coverView = ImageView(context)
    val titleView = TextView(context)
    val subtitleView = TextView(context)
    val countView = TextView(context)
    val statusLabel = TextView(context)
    /**
     * Every slot is filled in init, so none is null after construction; bind still skips a null
     * slot with continue.
     */
    val thumbViews = arrayOfNulls<ImageView>(4)
    val scanButton = TextView(context)
    val orderButton = TextView(context)
    val importButton = TextView(context)
    /**
     * Holds the roll last passed to bind; lastEntityId holds that roll's id.
     */
    var currentBinding: FilmRollEntity? = null
    var lastEntityId: String? = null

    init {
        orientation = VERTICAL
        val pad = theme.dp(14)
        setPadding(pad, pad, pad, pad)
        val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        coverView.scaleType = ImageView.ScaleType.CENTER_CROP
        coverContainer.addView(coverView, FrameLayout.LayoutParams(theme.dp(40), theme.dp(40)))
        header.addView(coverContainer)
        val texts = LinearLayout(context).apply { orientation = VERTICAL; setPadding(theme.dp(12), 0, 0, 0) }
        titleView.textSize = 16f
        subtitleView.textSize = 12f
        texts.addView(titleView)
        texts.addView(subtitleView)
        header.addView(texts, LayoutParams(0, -2, 1f))
        val counts = LinearLayout(context).apply { orientation = VERTICAL; gravity = Gravity.END }
        countView.textSize = 12f
        statusLabel.textSize = 12f
        counts.addView(countView)
        counts.addView(statusLabel)
        header.addView(counts)
        addView(header)
        val thumbs = LinearLayout(context).apply { setPadding(0, theme.dp(10), 0, 0) }
        // Each of the four thumbnails has weight 1, so each gets a quarter of the row width, less
        // the 6dp start margin that every thumbnail but the first gets.
        for (i in thumbViews.indices) {
            val thumb = ImageView(context)
            thumb.scaleType = ImageView.ScaleType.CENTER_CROP
            thumbs.addView(thumb, LayoutParams(0, theme.dp(72), 1f).apply { if (i > 0) marginStart = theme.dp(6) })
            thumbViews[i] = thumb
        }
        addView(thumbs)
        val buttons = LinearLayout(context).apply { setPadding(0, theme.dp(12), 0, 0) }
        // Each button has weight 1, a height of 38dp and an 8dp end margin, and the last button
        // gets the margin too.
        for (button in listOf(scanButton, orderButton, importButton)) {
            button.textSize = 13f
            button.gravity = Gravity.CENTER
            button.setPadding(theme.dp(14), 0, theme.dp(14), 0)
            buttons.addView(button, LayoutParams(0, theme.dp(38), 1f).apply { marginEnd = theme.dp(8) })
        }
        // Only these two labels are set here; the order button gets no text in init.
        scanButton.text = "去冲扫"
        importButton.text = "导入照片"
        addView(buttons)
    }

    fun applyButtonStyle(target: TextView, label: String, background: Int, textColor: Int) {
        theme.fontStyler.setStyledText(target, label, FontWeight2.Medium)
        target.setTextColor(textColor)
        // A 19dp radius is half of the 38dp button height set in init, so the background has fully
        // rounded ends; the ripple uses the same radius and colour.
        target.background = HomeRollListView.roundedBackground(background, theme.dp(19), 0, 0)
        theme.applyRippleWithColor(target, theme.dp(19), background)
    }

    /** The long-press menu of the scan/order button: fill the bind key, or pick another lab. */
    fun showLongPressMenu(anchor: View, list: HomeRollListView, roll: FilmRollEntity) {
        val popup = PopupMenu(AlertDialogs.createPopupMenuContext(context), anchor)
        // The item id becomes the action code passed on below, and the order values put the
        // bind-key item first.
        popup.menu.add(0, 2, 0, "填写绑定密钥")
        popup.menu.add(0, 6, 1, "更换冲扫店")
        // The chosen item id is cut to a Byte and run through RollClickListener as if the anchor
        // had been clicked; returning true marks the click as handled.
        popup.setOnMenuItemClickListener { item ->
            RollClickListener(list, roll, item.itemId.toByte()).onClick(anchor)
            true
        }
        popup.show()
    }

    /** Fills the card with [roll]: counts, status, cover and the first four photos. */
    fun bind(roll: FilmRollEntity, models: List<FilmModel>, labels: Map<String, String>) {
        currentBinding = roll
        lastEntityId = roll.id
        countView.text = "${roll.photoCount} 张"
        statusLabel.text = roll.labName.orEmpty()
        // A null or blank lab name hides the label with GONE, so it takes no space in the column.
        statusLabel.visibility = if (roll.labName.isNullOrBlank()) View.GONE else View.VISIBLE
        // The listener is replaced on every bind, so it always acts on the roll bound last.
        coverContainer.setOnLongClickListener { theme.onCoverClick(roll); true }
        val cover = SelrotecHelpers.resolveCoverSource(roll, models)
        // A roll whose modelId equals this literal skips the cover load, and its cover view is
        // cleared instead.
        if (roll.modelId != "selrotec-c200") {
            PhotoImageBinder.bind(coverView, BindIntent("roll_cover:${roll.id}", DetailMode.HOME_COVER, theme.dp(40), theme.dp(40), cover.url))
        } else {
            PhotoImageBinder.resetImage(coverView)
        }
        // Takes at most four items: with two photos, slots 0 and 1 show them and slots 2 and 3 are
        // cleared.
        val photos = theme.buildRollItems(roll).take(4)
        for (index in thumbViews.indices) {
            val view = thumbViews[index] ?: continue
            val photo = photos.getOrNull(index)
            if (photo == null) {
                PhotoImageBinder.resetImage(view)
                // INVISIBLE rather than GONE keeps the empty slot's weighted width, so the shown
                // thumbnails stay a quarter wide instead of stretching.
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
                // labels maps a photo id to a cloud thumbnail URL; a photo with no entry gets
                // null.
                PhotoImageBinder.bind(view, BindIntent(photo.id, DetailMode.HOME_THUMB, theme.dp(96), theme.dp(96), photo = photo, cloudThumbUrl = labels[photo.id]))
            }
        }
    }
}
