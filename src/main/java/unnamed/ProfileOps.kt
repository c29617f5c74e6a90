package unnamed

import androidx.sqlite.db.SupportSQLiteOpenHelper

/** A chainable builder step, and the factory that opens a database from its configuration. */
interface ProfileOps {
    fun withInt(value: Int): ProfileOps

    fun withBoolean(value: Boolean): ProfileOps

    fun chain(): ProfileOps

    fun reset()

    fun create(configuration: SupportSQLiteOpenHelper.Configuration): DatabaseHandle
}
