/*
 * Another name for EmojiInitializer; both names denote one type.
 */
package unnamed

typealias ContentProvider2 = EmojiInitializer
