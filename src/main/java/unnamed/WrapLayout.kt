/*
 * Lets this package refer to FlowLayout as WrapLayout.
 */
package unnamed

typealias WrapLayout = FlowLayout
