package unnamed

import com.selrotec.data.local.AppDatabase_Impl

/** Builds one DAO of [database]: 0 the film rolls, 1 the photo upload queue, 2 the proxy back-fill tasks. */
class DaoProvider(private val database: AppDatabase_Impl, private val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> FilmRollDaoImpl(database)
        1 -> PhotoUploadDaoImpl(database)
        else -> CloudProxyBackfillTaskDaoImpl(database)
    }
}
