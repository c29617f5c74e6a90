package unnamed

typealias PurchasePendingException = PendingOrderConflict
