/*
 * Another name for AppCompat's MenuBuilder class.
 */
package unnamed

typealias MenuBuilder = androidx.appcompat.view.menu.MenuBuilder
