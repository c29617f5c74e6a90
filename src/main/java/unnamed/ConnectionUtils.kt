package unnamed

/** Statements run on a [DatabaseConnection] outside one DAO. */
object ConnectionUtils {
    /** The rows changed by the last INSERT, UPDATE or DELETE on [connection]. */
    fun getTotalChangedRows(connection: DatabaseConnection): Int {
        val statement = connection.prepare("SELECT changes()")
        try {
            statement.step()
            return statement.getLong(0).toInt()
        } finally {
            statement.close()
        }
    }
}
