/*
 * Suspending helpers that each act on an object passed in, such as a repository, view model or
 * activity. Image details are fetched and paired with known files, falling back to entries without
 * metadata when the fetch fails. Imports run on the IO dispatcher and always reset the view
 * model's repairJob afterwards. Other helpers update one roll's notes, mirror a flow into Compose
 * state while a lifecycle is active, and load lab data that is applied only if the form key still
 * matches.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.baidu.BaiduFile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import androidx.compose.runtime.ProduceStateScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.CoroutineContext

class CoroutineTask2 {


    suspend fun loadImageDetails(
        repository: BaiduBrowseRepository,
        ids: List<Long>,
        fileMap: Map<Long, BaiduFile>
    ): List<CacheFileHolder> {
        // runCatching also catches CancellationException, so onFailure rethrows it to keep
        // cancellation working.
        val metasResult = runCatching { repository.netdiskService.fetchImageDetails(ids) }
        return metasResult.fold(
            onSuccess = { metas ->
                metas.mapNotNull { meta -> fileMap[meta.fs_id]?.let { CacheFileHolder(it, meta) } }
            },
            onFailure = { err ->
                if (err is CancellationException) throw err
                // Metadata is optional: still show the requested files without it.
                Log.w("BaiduBrowser", "filemetas failed for ${ids.size} image(s), showing list items without meta: ${err.message}")
                ids.mapNotNull { id -> fileMap[id]?.let { CacheFileHolder(it, null) } }
            }
        )
    }


    suspend fun runBatchImport(
        viewModel: FilmRollViewModel,
        context: Context,
        uriStr: String,
        rollNaming: ArrayList<String?>,
        photoNaming: ArrayList<ArrayList<Photo>>
    ) {
        try {
            // The caller suspends until the import finishes on the IO dispatcher.
            withContext(Dispatchers.IO) {
                importBaiduPhotos(
                    context = context,
                    rootPath = uriStr,
                    photoNaming = rollNaming,
                    photoNamingData = photoNaming,
                    state = viewModel
                )
            }
        } finally {
            // Runs whether the import returns, throws or is cancelled.
            viewModel.repairJob = null
        }
    }


    suspend fun runWebDavImport(
        viewModel: FilmRollViewModel,
        context: Context,
        dirUrl: String,
        filesToImport: ArrayList<WebDavFileDto>
    ) {
        try {
            withContext(Dispatchers.IO) {
                importWebDavPhotos(
                    context = context,
                    rootPath = dirUrl,
                    photoNaming = filesToImport,
                    state = viewModel
                )
            }
        } finally {
            viewModel.repairJob = null
        }
    }

    suspend fun updateFilmRollNotes(
        viewModel: FilmRollViewModel,
        filmRollId: String,
        notes: String?
    ) {
        // Nothing is written if the flow value is null or no roll has this id; the first match is
        // copied with only its notes replaced.
        viewModel.filmRollsFlow.value?.find { it.id == filmRollId }?.let { roll ->
            viewModel.repository.updateFilmRoll(roll.copy(notes = notes))
            // Only the length of the notes is logged, with 0 for null.
            android.util.Log.d("ViewModel", "✅ Updated roll notes: ${notes?.length ?: 0} chars")
        }
    }


    suspend fun collectFlowState(
        lifecycleOwner: LifecycleOwner,
        minState: Lifecycle.State,
        extra: CoroutineContext,
        flow: Flow<Any?>,
        scope: ProduceStateScope<Any?>
    ) {
        // The block starts each time the lifecycle reaches minState and is cancelled when it drops
        // below, so collection restarts on each return; this call suspends until the owner is
        // destroyed.
        lifecycleOwner.repeatOnLifecycle(minState) {
            withContext(extra) {
                // Each emission overwrites the state value, with collection running in the extra
                // context.
                flow.collect { scope.value = it }
            }
        }
    }

    suspend fun loadLabSpu(
        activity: NativeDevelopmentOrderActivity,
        expectedKey: String,
        merchantId: String,
        filmCameraId: String,
        specId: String
    ) {
        try {
            val info = activity.viewModel.repository.fetchLabSpuByProcess(
                "selrotec_static",
                merchantId,
                filmCameraId,
                specId
            )
            // A result for a form that has changed meanwhile is dropped.
            if (expectedKey == activity.formKey) {
                activity.spuInfo = info
                activity.resolveScannerSpec()
            }
        } finally {
            // Runs even when the fetch throws, which still propagates; refreshForm is called on
            // every path.
            if (expectedKey == activity.formKey) {
                activity.hasScannerOption = false
            }
            activity.refreshForm()
        }
    }
}
