package unnamed

typealias FutureHolder = com.google.common.util.concurrent.ListenableFuture<Any?>
