package unnamed

import android.util.Log
import kotlinx.coroutines.sync.withLock

public suspend fun SyncEngine.triggerUpload(force: Boolean ,userInitiated: Boolean ){
    // A paused queue logs and returns before shouldUpload is evaluated or the lock is taken.
    if (paused.value){
        Log.i("SyncEngine","triggerUpload skipped: user paused upload queue")
        return
    }
    if (!shouldUpload(force, userInitiated)) return
    // The pause flag is checked again once the lock is held.
    uploadQueue.withLock{
        if (paused.value) return@withLock
        performUpload(force, userInitiated)
    }
}
