package unnamed

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.OrderItemDto

/** The name an order line shows: its film model's brand and name, else its own title. */
object OrderItemNames {
    fun displayName(item: OrderItemDto, models: List<FilmModel>): String =
        models.firstOrNull { it.id == item.filmModelId }?.let { "${it.brand} ${it.name}".trim() }
            ?: OrderTextFormatter.itemTitle(item)
}

/** The film models the order screen names its lines after. */
val NativeMyOrdersActivity.filmModels: List<FilmModel> get() = viewModel.filmModelsCache.value

/** Loads an order line's film cover into [view]; without a url the view stays empty. */
fun NativeMyOrdersActivity.loadCover(view: ImageView, url: String?) {
    if (url != null) view.load(url) else view.setImageDrawable(null)
}

/** A text in the screen's fonts, as [BaseNativeActivity.createText]. */
fun BaseNativeActivity.createTextView(sizeSp: Float, color: Int, weight: FontWeight2, text: String): TextView =
    createText(sizeSp, color, weight, text)

/** The background of a choice button: filled with the accent tint when [selected], outlined otherwise. */
fun BaseNativeActivity.createRoundedBackground(selected: Boolean, theme: ThemeColors): GradientDrawable =
    GradientDrawable().apply {
        cornerRadius = dp(8).toFloat()
        setColor(if (selected) (theme.accent and 0x00FFFFFF) or 0x22000000 else theme.surface)
        setStroke(dp(1), if (selected) theme.accent else theme.border)
    }
