/*
 * Lets SelectOptionGroup stand for OptionFlowLayout; both name one type.
 */
package unnamed

typealias SelectOptionGroup = OptionFlowLayout
