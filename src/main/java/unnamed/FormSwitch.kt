package unnamed

/** The on/off switch of the detail sheets. */
typealias FormSwitch = com.google.android.material.materialswitch.MaterialSwitch
