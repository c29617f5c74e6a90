/*
 * Makes the ConstraintLayout core widget class usable here under its own name.
 */
package unnamed

typealias ConstraintWidget = androidx.constraintlayout.core.widgets.ConstraintWidget
