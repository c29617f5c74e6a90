/*
 * Holds a marketing campaign configuration read from JSON through Gson, with each property bound
 * to the JSON key named in its SerializedName annotation.
 */
package com.selrotec.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin emits a no-argument constructor, so
 * Gson can start from these defaults and a key absent from the JSON keeps its default, for example
 * enabled false and rewardQuantity 1.
 */
data class MarketingCampaignConfigDto(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("campaignId") val campaignId: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("subtitle") val subtitle: String = "",
    @SerializedName("rewardName") val rewardName: String = "",
    @SerializedName("rewardDescription") val rewardDescription: String = "",
    @SerializedName("rewardProductId") val rewardProductId: String = "",
    @SerializedName("rewardQuantity") val rewardQuantity: Int = 1,
    @SerializedName("rewardUnitDays") val rewardUnitDays: Int = 0,
    @SerializedName("headline") val headline: String = "",
    @SerializedName("ctaText") val ctaText: String = "",
    @SerializedName("startAt") val startAt: String = "",
    @SerializedName("endAt") val endAt: String = "",
    @SerializedName("slots") val slots: List<String> = emptyList(),
    @SerializedName("backgroundStyle") val backgroundStyle: String = "HAND_DRAWN_GREEN",
    @SerializedName("contentVersion") val contentVersion: Int = 1
)
