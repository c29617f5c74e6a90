/*
 * Lets the browser state name its entries, BaiduDisplayItem, CacheFileHolder.
 */
package unnamed

typealias CacheFileHolder = BaiduDisplayItem
