package unnamed

/** How a roll's contact sheet is drawn: the built-in film strips, or the catalog's template. */
enum class RenderPipeline {
    LEGACY,
    TEMPLATE,
}
