package unnamed

typealias ModalBottomSheetOpenEffect = kotlinx.coroutines.Job
