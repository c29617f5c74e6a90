package unnamed

import com.selrotec.data.model.OrderItemDto

/** Texts of an order's item lines on the order detail. */
object OrderTextFormatter {
    /** "Kodak Portra 400 · C-41 ×2": the film, its process, and the roll count when above one. */
    @JvmStatic
    fun itemTitle(item: OrderItemDto): String {
        val title = listOfNotNull(
            item.filmInfo?.trim()?.takeIf { it.isNotEmpty() } ?: "冲扫服务",
            item.process?.trim()?.takeIf { it.isNotEmpty() },
        ).joinToString(" · ")
        return if (item.rollCount > 1) "$title ×${item.rollCount}" else title
    }

    /** Cents as yuan, for example 1500 as "¥15.00". */
    @JvmStatic
    fun formatPrice(cents: Int): String = String.format("¥%.2f", cents / 100.0)
}
