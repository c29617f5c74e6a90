package unnamed

/** A picker slot's callbacks: the tap action and the remove callback that takes the slot index. */
class PickerSlot(@JvmField val action: Any?, @JvmField val onRemoveClick: Any?)
