/*
 * Builds a horizontal header row in code: a fixed 20dp logo slot followed by a title that takes
 * the remaining width. Nothing is filled in at construction; bind sets the colours, the text and
 * the logo each time the row is shown or reused, and hides the logo when there is no url.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.load

/** A section header of the picker lists: the brand logo, when there is one, and the brand name. */
class BrandHeaderView(context: Context) : LinearLayout(context) {
    private val logo = ImageView(context)
    private val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val density = resources.displayMetrics.density
        setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
        logo.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(logo, LayoutParams((20 * density).toInt(), (20 * density).toInt()).apply { marginEnd = (8 * density).toInt() })
        title.textSize = 13f
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun bind(background: Int, textColor: Int, text: String, logoUrl: String?) {
        setBackgroundColor(background)
        title.setTextColor(textColor)
        title.text = text
        // A blank url counts as none. Clearing the drawable as well as hiding it keeps a reused
        // header from holding the previous brand's logo.
        if (logoUrl.isNullOrBlank()) {
            logo.visibility = View.GONE
            logo.setImageDrawable(null)
        } else {
            logo.visibility = View.VISIBLE
            logo.load(logoUrl)
        }
    }
}
