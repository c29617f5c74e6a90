/*
 * LogUtils is another name for LogHelper; both refer to the same class.
 */
package unnamed

typealias LogUtils = LogHelper
