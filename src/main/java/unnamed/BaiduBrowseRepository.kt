/*
 * A second name for the Baidu browser view model.
 */
package unnamed

typealias BaiduBrowseRepository = BaiduBrowserViewModel
