package unnamed

object StatementUtil {
    /** Index of the result column [name]; fails when the statement has no such column. */
    @JvmStatic
    fun columnIndexOrThrow(statement: DbCursor, name: String): Int {
        val index = StatementUtils.columnIndexOf(statement, name)
        if (index >= 0) return index
        val columns = (0 until statement.getColumnCount()).map { statement.getColumnName(it) }
        throw IllegalArgumentException("Column '$name' does not exist. Available columns: $columns")
    }
}
