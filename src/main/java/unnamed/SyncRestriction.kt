package unnamed

/** Which upload preference the current network and battery would override. */
enum class SyncRestriction {
    None,
    MeteredWithWifiOnlyPreference,
    LowBatteryWithPausePreference,
    MeteredAndLowBattery,
}
