/*
 * Lets DatabaseConnection be named SQLiteConnection; both denote one type.
 */
package unnamed

typealias SQLiteConnection = DatabaseConnection
