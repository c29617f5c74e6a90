/*
 * MigrationWorker is another name for MigrationRunner; both denote the same class.
 */
package unnamed

typealias MigrationWorker = MigrationRunner
