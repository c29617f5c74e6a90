package unnamed

/**
 * DeviceManager is only another name for CommerceManager, so both names are one class.
 */
typealias DeviceManager = CommerceManager
