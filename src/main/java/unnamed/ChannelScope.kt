package unnamed

typealias ChannelScope = kotlinx.coroutines.channels.ProducerScope<Any?>
