package unnamed

typealias MessageChannel = kotlinx.coroutines.channels.ReceiveChannel<Any?>
