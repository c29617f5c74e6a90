package unnamed

/** A camera row of the camera picker list. */
abstract class PickerItem : HeaderBase()
