/*
 * Joins Hilt's entry points and the backfill entry point in the singleton component, so code
 * outside injection can reach the DAO and Gson; the backfill methods forward to the abstract DAO
 * getter and to the implementation's Gson provider.
 */
package unnamed

import com.google.gson.Gson
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.remote.ApiBackendSettings
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent

/** The application's singleton component as Hilt's entry points see it; [ApplicationComponentImpl] holds the bindings. */
abstract class ApplicationComponent : GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    BackfillEntryPoint {
    abstract fun apiBackendSettings(): ApiBackendSettings

    abstract fun getFilmRollDao(): FilmRollDao

    override fun filmRollDao(): FilmRollDao = getFilmRollDao()

    /**
     * Works only when this object is an ApplicationComponentImpl; any other subclass throws a
     * ClassCastException here.
     */
    override fun gson(): Gson = (this as ApplicationComponentImpl).gson.get() as Gson
}
