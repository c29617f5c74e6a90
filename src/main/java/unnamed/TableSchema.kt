package unnamed

import java.util.Locale

/**
 * A table's schema, as the entities expect it or as `PRAGMA` reports it from the database. Schema
 * validation compares the two; indices take part only when both sides know them.
 */
class TableSchema(
    @JvmField val name: String,
    @JvmField val columns: Map<String, ColumnSchema>,
    @JvmField val foreignKeys: Set<ForeignKeySchema>,
    @JvmField val indices: Set<IndexSchema>?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TableSchema) return false
        if (name != other.name || columns != other.columns || foreignKeys != other.foreignKeys) return false
        return indices == null || other.indices == null || indices == other.indices
    }

    override fun hashCode(): Int = (name.hashCode() * 31 + columns.hashCode()) * 31 + foreignKeys.hashCode()

    override fun toString(): String =
        "TableInfo {\n name = '$name',\n columns = {${columns.values.sortedBy { it.name }.joinToString(",") { "\n    $it" }}\n },\n" +
            " foreignKeys = {${foreignKeys.joinToString(",") { "\n    $it" }}\n },\n indices = {${indices.orEmpty().joinToString(",") { "\n    $it" }}\n }\n}"
}

/** [createdFrom] is 1 for a column described by an entity and 2 for one read from the database. */
class ColumnSchema(
    @JvmField val primaryKeyPosition: Int,
    @JvmField val name: String,
    @JvmField val type: String,
    @JvmField val defaultValue: String?,
    @JvmField val notNull: Boolean,
    @JvmField val createdFrom: Int,
) {
    /** SQLite's type affinity of the declared type. */
    val affinity: String = type.uppercase(Locale.US).let {
        when {
            it.contains("INT") -> "INTEGER"
            it.contains("CHAR") || it.contains("CLOB") || it.contains("TEXT") -> "TEXT"
            it.contains("BLOB") || it.isEmpty() -> "BLOB"
            it.contains("REAL") || it.contains("FLOA") || it.contains("DOUB") -> "REAL"
            else -> "NUMERIC"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColumnSchema) return false
        if ((primaryKeyPosition > 0) != (other.primaryKeyPosition > 0)) return false
        if (name != other.name || notNull != other.notNull || affinity != other.affinity) return false
        // A default set by the entity must be found in the database, and the other way round.
        return when {
            createdFrom == 1 && other.createdFrom == 2 -> defaultValue == null || sameDefault(defaultValue, other.defaultValue)
            createdFrom == 2 && other.createdFrom == 1 -> other.defaultValue == null || sameDefault(other.defaultValue, defaultValue)
            createdFrom == other.createdFrom -> if (defaultValue == null) other.defaultValue == null else sameDefault(defaultValue, other.defaultValue)
            else -> true
        }
    }

    private fun sameDefault(value: String, other: String?): Boolean {
        if (value == other) return true
        // SQLite may report a default wrapped in parentheses.
        return other != null && other.length >= 2 && other.first() == '(' && other.last() == ')' && other.substring(1, other.length - 1).trim() == value
    }

    override fun hashCode(): Int = ((name.hashCode() * 31 + affinity.hashCode()) * 31 + if (notNull) 1231 else 1237) * 31 + primaryKeyPosition

    override fun toString(): String =
        "Column {\n   name = '$name',\n   type = '$type',\n   affinity = '$affinity',\n   notNull = '$notNull',\n   primaryKeyPosition = '$primaryKeyPosition',\n   defaultValue = '${defaultValue ?: "undefined"}'\n}"
}

class IndexSchema(
    @JvmField val name: String,
    @JvmField val columns: List<String>,
    @JvmField val orders: List<String>,
    @JvmField val unique: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IndexSchema) return false
        if (unique != other.unique || columns != other.columns || orders != other.orders) return false
        // Indices named by default only need to both carry the default prefix.
        return if (name.startsWith("index_")) other.name.startsWith("index_") else name == other.name
    }

    override fun hashCode(): Int =
        ((if (name.startsWith("index_")) "index_".hashCode() else name.hashCode()) * 31 + (if (unique) 1 else 0)) * 31 + columns.hashCode()

    override fun toString(): String = "Index {\n   name = '$name',\n   unique = '$unique',\n   columns = {$columns},\n   orders = {$orders}\n}"
}

data class ForeignKeySchema(
    val referenceTable: String,
    val onDelete: String,
    val onUpdate: String,
    val columnNames: List<String>,
    val referenceColumnNames: List<String>,
)

typealias TableInfo = TableSchema
typealias TableColumn = ColumnSchema
typealias TableIndex = IndexSchema
typealias TableForeignKey = ForeignKeySchema
