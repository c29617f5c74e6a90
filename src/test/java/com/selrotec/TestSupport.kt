package com.selrotec

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/** Runs [block] off the main thread while the main looper keeps turning, and returns its result. */
fun <T> io(block: suspend () -> T): T {
    val job = CoroutineScope(Dispatchers.IO).async { block() }
    while (!job.isCompleted) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    return runBlocking { job.await() }
}
