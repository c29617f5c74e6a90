/*
 * Another name for BrowserState, the state the Baidu browser shows.
 */
package unnamed

typealias BrowserUiState = BrowserState
