package unnamed

import android.content.Context
import com.google.gson.Gson
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.dao.FilmRollDao

/** The queue of cloud proxy thumbnails still to back-fill, handed to the sync engine. */
class CloudProxyBackfillStore(
    val context: Context,
    val filmRollDao: FilmRollDao,
    val backfillTaskDao: CloudProxyBackfillTaskDao,
    val userAuthManager: UserAuthManager,
    val gson: Gson,
)
