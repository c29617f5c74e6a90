/*
 * DbConnection is only another name for DatabaseConnection, so both names are one class.
 */
package unnamed

typealias DbConnection = DatabaseConnection
