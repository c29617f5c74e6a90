/*
 * Another name for OptionFlowLayout; both names denote one type.
 */
package unnamed

typealias ConfirmOptionGroup = OptionFlowLayout
