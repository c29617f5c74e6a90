package com.selrotec.data.remote

/**
 * The server's client configuration (GET api/client-config). Every field may be missing from the
 * JSON; a missing flag leaves the stored value as ServerConfigStore decides.
 */
data class ClientConfigDto(
    val baiduNewApiEnabled: Boolean? = null,
    val contactSheetFreeEnabled: Boolean? = null,
    val contactSheetFreeStartAt: String? = null,
    val contactSheetFreeEndAt: String? = null,
    val marketingCampaignConfig: MarketingCampaignConfigDto? = null,
    val smsBypassLoginEnabled: Boolean? = null,
    val smsBypassLoginPhoneAllowlist: String? = null,
)
