/*
 * Lets this package name the kotlinx coroutines Flow type directly.
 */
package unnamed

typealias Flow<T> = kotlinx.coroutines.flow.Flow<T>
