/*
 * Gives FileSortOrder as another name for the same sort option type.
 */
package unnamed

typealias FileSortOrder = BaiduSortOption
