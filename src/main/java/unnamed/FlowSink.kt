package unnamed

typealias FlowSink = kotlinx.coroutines.flow.FlowCollector<Any?>
