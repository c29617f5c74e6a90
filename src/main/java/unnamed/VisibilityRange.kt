package unnamed

/** Which items count as visible: none while disabled, none past the current one when [forwardOnly], never the [excluded] ones. */
class VisibilityRange(val enabled: Boolean, val forwardOnly: Boolean, val excluded: Set<Int>?)
