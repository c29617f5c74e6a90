/*
 * MigrationMode is another name for AppStores; both refer to the same type.
 */
package unnamed

typealias MigrationMode = AppStores
