package unnamed

import com.google.gson.Gson
import com.selrotec.data.local.dao.FilmRollDao
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** What [PhotoFileNameBackfill] takes from the singleton graph outside of injection. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface BackfillEntryPoint {
    fun filmRollDao(): FilmRollDao

    fun gson(): Gson
}
