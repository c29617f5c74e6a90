package unnamed

typealias ObservableData = androidx.lifecycle.LiveData<Any?>
