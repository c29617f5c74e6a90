package com.selrotec.data.remote.baidu

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Output sizes of Apaas thumbnails. An SVIP account (vip_type 2) gets the original size; other
 * accounts are capped at a long edge of 2048.
 */
object ApaasDimensionPolicy {
    const val nonSvipMaxLongEdge = 2048

    fun isSvip(vipType: Int?): Boolean = vipType == 2

    /** The tier part of a sandbox product name: "_original" for SVIP, "_2048" otherwise. */
    fun sandboxTierSuffix(vipType: Int?): String = if (isSvip(vipType)) "_original" else "_2048"

    /** The long-edge cap written into a product's marker; null when there is none. */
    fun capLongEdgeFor(vipType: Int?): Int? = if (isSvip(vipType)) null else nonSvipMaxLongEdge

    private fun capFor(maxDim: Int, vipType: Int?): Int = if (isSvip(vipType)) maxDim else minOf(maxDim, nonSvipMaxLongEdge)

    /** Requested width and height: the source scaled down to the cap, or a square cap when unknown. */
    fun resolve(width: Int?, height: Int?, maxDim: Int, vipType: Int): Pair<Int, Int> {
        val cap = capFor(maxDim, vipType)
        if (width == null || height == null || width <= 0 || height <= 0) return cap to cap
        val longEdge = max(width, height)
        if (longEdge <= cap) return width to height
        val scale = cap.toFloat() / longEdge
        return max(1, (width * scale).roundToInt()) to max(1, (height * scale).roundToInt())
    }

    /**
     * Whether a product with [actualLongEdge] is large enough for the request; null when the source
     * size is unknown and nothing can be decided.
     */
    fun isProductLongEdgeAcceptable(
        actualLongEdge: Int?,
        sourceWidth: Int?,
        sourceHeight: Int?,
        maxDimension: Int,
        expectedVipType: Int?,
    ): Boolean? {
        if (actualLongEdge == null || actualLongEdge <= 0) return false
        if (sourceWidth == null || sourceHeight == null || sourceWidth <= 0 || sourceHeight <= 0) return null
        val expected = minOf(max(sourceWidth, sourceHeight), capFor(maxDimension, expectedVipType))
        // A retry asks for one pixel less, so one pixel short still counts.
        return actualLongEdge >= expected - 1
    }
}
