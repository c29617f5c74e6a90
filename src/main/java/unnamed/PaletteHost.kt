package unnamed

/** A screen whose [view] shows the palette colours of its image. */
interface PaletteHost {
    val view: PaletteView

    interface PaletteView {
        fun setPaletteColors(colors: List<*>)
    }
}
