/*
 * Models one SKU with optional spec values and price, and computes the member unit price from a
 * discount multiplier.
 */
package com.selrotec.data.model

import kotlin.math.roundToInt

data class LabSkuInfoDto(
    val id: String,
    val specValues: Map<String, String>? = null,
    val priceCents: Int? = null,
    val proMemberPriceMultiplier: Double? = null
) {
    /** 会员买家且折扣系数在 [0, 1) 内时按系数折算单价，否则返回原价 */
    fun unitPriceCentsForProBuyer(isProBuyer: Boolean): Int? {
        val base = priceCents ?: return null
        val mult = proMemberPriceMultiplier
        if (!isProBuyer || mult == null || !mult.isFinite() || mult < 0 || mult >= 1) return base
        // Example: 999 cents × 0.85 = 849.15, rounded to 849.
        return (base.toDouble() * mult).roundToInt().coerceAtLeast(0)
    }
}
