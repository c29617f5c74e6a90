package unnamed

/** Reads foreign keys and indices of a table through `PRAGMA`, for [AlertDialogs.readTableInfo]. */
object TableInfoReader {
    /** One column pair of a foreign key; a key over several columns has one row per [sequence]. */
    class ForeignKeyMapping(val id: Int, val sequence: Int, val from: String, val to: String)

    /** Every row of a `PRAGMA foreign_key_list` statement, ordered by key and column position. */
    @JvmStatic
    fun readForeignKeyMappings(statement: DbCursor): List<ForeignKeyMapping> {
        val iId = StatementUtils.columnIndexOf(statement, "id")
        val iSeq = StatementUtils.columnIndexOf(statement, "seq")
        val iFrom = StatementUtils.columnIndexOf(statement, "from")
        val iTo = StatementUtils.columnIndexOf(statement, "to")
        val mappings = ArrayList<ForeignKeyMapping>()
        while (statement.step()) {
            mappings.add(ForeignKeyMapping(statement.getLong(iId).toInt(), statement.getLong(iSeq).toInt(), statement.getText(iFrom), statement.getText(iTo)))
        }
        return mappings.sortedWith(compareBy({ it.id }, { it.sequence }))
    }

    /** The index [name] with its columns in order, or null when SQLite cannot describe it. */
    @JvmStatic
    fun readIndex(db: DatabaseConnection, name: String, unique: Boolean): IndexSchema? {
        db.prepare("PRAGMA index_xinfo(`$name`)").use { statement ->
            val iSeq = StatementUtils.columnIndexOf(statement, "seqno")
            val iCid = StatementUtils.columnIndexOf(statement, "cid")
            val iName = StatementUtils.columnIndexOf(statement, "name")
            val iDesc = StatementUtils.columnIndexOf(statement, "desc")
            if (iSeq == -1 || iCid == -1 || iName == -1 || iDesc == -1) return null
            val columns = sortedMapOf<Int, String>()
            val orders = sortedMapOf<Int, String>()
            while (statement.step()) {
                // A negative cid is the rowid or an expression, which entities never index.
                if (statement.getLong(iCid).toInt() < 0) continue
                val seq = statement.getLong(iSeq).toInt()
                columns[seq] = statement.getText(iName)
                orders[seq] = if (statement.getLong(iDesc) > 0L) "DESC" else "ASC"
            }
            return IndexSchema(name, columns.values.toList(), orders.values.toList(), unique)
        }
    }
}
