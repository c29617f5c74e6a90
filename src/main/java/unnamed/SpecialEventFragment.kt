package unnamed

typealias SpecialEventFragment = com.google.common.base.Predicate<Any?>
