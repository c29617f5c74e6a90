/*
 * Another name for SelrotecUtils3; both names denote one type.
 */
package unnamed

typealias ElementKind = SelrotecUtils3
