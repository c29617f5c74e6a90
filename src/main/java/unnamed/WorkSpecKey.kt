package unnamed

typealias WorkSpecKey = androidx.work.impl.model.WorkGenerationalId
