package unnamed

import android.content.Context
import com.google.gson.Gson

/** The signed-in user's photo records, handed to the sync engine. */
class PhotoStore(
    val context: Context,
    val gson: Gson,
    val userAuthManager: UserAuthManager,
)
