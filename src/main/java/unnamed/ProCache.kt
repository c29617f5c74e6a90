package unnamed

typealias ProCache = UserDeviceManager
