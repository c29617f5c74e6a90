package unnamed

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/** Writes an OkHttp client's log lines under its own tag. */
class TaggedHttpLogger(private val tag: String) : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d(tag, message)
    }
}
