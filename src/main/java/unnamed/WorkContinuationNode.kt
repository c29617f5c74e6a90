package unnamed

typealias WorkContinuationNode = androidx.work.impl.WorkContinuationImpl
