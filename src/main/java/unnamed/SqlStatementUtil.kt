package unnamed

object SqlStatementUtil {
    /** Index of the result column [name]; fails when the statement has no such column. */
    @JvmStatic
    fun getColumnIndexOrThrow(statement: DbCursor, name: String): Int = StatementUtil.columnIndexOrThrow(statement, name)
}
