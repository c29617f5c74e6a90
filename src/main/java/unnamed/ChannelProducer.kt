package unnamed

typealias ChannelProducer = kotlinx.coroutines.channels.ProducerScope<Any?>
