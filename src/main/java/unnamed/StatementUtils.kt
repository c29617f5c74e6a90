package unnamed

object StatementUtils {
    /** Index of the result column [name], or -1 when the statement has none. */
    @JvmStatic
    fun columnIndexOf(statement: DbCursor, name: String): Int {
        for (i in 0 until statement.getColumnCount()) {
            if (statement.getColumnName(i) == name) return i
        }
        return -1
    }
}
