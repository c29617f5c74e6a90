/*
 * Gives ProxyFormat the alias ThumbFormat; both name the same type.
 */
package unnamed

typealias ThumbFormat = ProxyFormat
