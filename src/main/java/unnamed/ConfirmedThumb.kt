/*
 * Another name for AlreadyConfirmed; both names denote one type.
 */
package unnamed

typealias ConfirmedThumb = AlreadyConfirmed
