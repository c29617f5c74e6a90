package unnamed

typealias ConstraintContainer = androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
