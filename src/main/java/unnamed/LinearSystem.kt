/*
 * Exposes ConstraintLayout's core linear constraint solver under this package.
 */
package unnamed

typealias LinearSystem = androidx.constraintlayout.core.LinearSystem
