package unnamed

typealias ThemedSwitch = com.google.android.material.materialswitch.MaterialSwitch
