package com.selrotec.data.model

/**
 * Renaming a constant changes its name() and valueOf() results.
 */
enum class ProFeature {
    UNLIMITED_FILM_ROLLS,    // 无限胶卷
    CLOUD_SYNC,              // 云同步
    ADVANCED_EDITING,        // 高级编辑
    NO_WATERMARK,            // 无水印
    PRIORITY_SUPPORT         // 优先支持
}
