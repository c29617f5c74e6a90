/*
 * Loads EmojiCompat metadata: load hands the callback to a background task that runs on an
 * executor created just for that call. The companion lazily creates one shared instance with no
 * context.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.emoji2.text.EmojiCompat
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EmojiInitializer(var context: Context?, add: Boolean) : EmojiCompat.MetadataRepoLoader {

    companion object {
        private var instance: EmojiInitializer? = null

        fun getInstance(): EmojiInitializer {
            if (instance == null) {
                instance = EmojiInitializer()
            }
            return instance!!
        }
    }

    constructor() : this(null, false)

    override fun load(u: androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback) {
        val threadFactory = java.util.concurrent.ThreadFactory { Thread(it, "EmojiCompatInitializer") }
        val queue = LinkedBlockingDeque<Runnable>()
        val unit = TimeUnit.SECONDS
        // The executor has zero core threads, at most one worker and a 15-second keep-alive, so
        // its single thread exits after 15 idle seconds once the task ends.
        val executor = ThreadPoolExecutor(0, 1, 15L, unit, queue, threadFactory)
        executor.allowCoreThreadTimeOut(true)
        // The task is passed this loader, the callback and the executor itself, and the byte 4
        // selects which work it performs.
        executor.execute(EmojiLoadTask(this, u, executor, 4.toByte()))
    }

    suspend fun loadFromUri(uri: Uri): Any? {
        val unusedDispatcher = kotlinx.coroutines.Dispatchers.Default
        // Runs lambda kind 7, bound to this loader and the uri, on the IO dispatcher and returns
        // its result to the suspended caller.
        return CoroutineBuilders.withContext(IoDispatcher.instance, SwitchingSuspendLambda(this, uri, null, 7.toByte()))
    }

    fun getContextName(): String {
        // context is null in the instance made by getInstance, and that null is passed straight
        // on.
        return fetchCachedShortString(null, context)
    }

    suspend fun runInitialization(): Any? {
        val unusedDispatcher = kotlinx.coroutines.Dispatchers.Default
        // Always throws, so this method never returns normally.
        throw UnsupportedOperationException("library-internal: EmojiCompatInitializer.runInitialization")
    }
}
