package unnamed

import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Work started from threads that are not coroutines (OkHttp interceptors, LiveData). */
object BackgroundExecutor {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val ioExecutor = Executors.newCachedThreadPool()

    /** Fire and forget on the IO dispatcher. */
    fun launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun launchSuspend(block: suspend CoroutineScope.() -> Unit): Job = launchInBackground(block)

    /** Blocks the calling thread until [block] is done. */
    fun <T> runBlocking(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.runBlocking(context, block)

    fun <T> runSuspend(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = runBlocking(context, block)

    fun execute(task: Runnable) = ioExecutor.execute(task)
}
