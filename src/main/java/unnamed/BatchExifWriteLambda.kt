/*
 * A suspend lambda that finds one film roll by rollId in the view model's current roll list, reads
 * its photos from the roll's JSON with Gson, and prepares an EXIF write for them. Photo urls
 * become URIs through MspHelper.resolveUri, and only MediaStore content URIs are kept. On API 30
 * and later, when such URIs exist, it builds a MediaStore write request, puts a completion
 * callback on the view model, stores its locals in fields and emits the IntentSender on rollCache,
 * which may suspend. Otherwise it hands the whole roll to queueSave. The awaitingWriteResult flag
 * splits invokeSuspend into the first run and the resume after the emit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * 批量为胶卷中的照片写入 EXIF
 */
class BatchExifWriteLambda(val viewModel: FilmRollViewModel, val rollId: String, val activityRef: ActivityRef, val appContext: Context, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * These fields are filled just before the suspending emit so that the resumed call can read
     * them back. Only rollEntity, photoList and intentSender are read again on resume.
     */
    var rollEntity: FilmRollEntity? = null
    var photoList: List<Photo>? = null
    var messages: Any? = null
    var writableUris: Any? = null
    var intentSender: Any? = null
    /**
     * Stays false for the first call and is set to true only after the fields above are filled, so
     * a true value means the saved state is present.
     */
    var awaitingWriteResult: Boolean = false

    /**
     * Builds a fresh instance with the same captured values and the new completion. The value
     * argument is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val activityRef = activityRef
        val context = appContext
        return BatchExifWriteLambda(viewModel, rollId, activityRef, context, completion as Continuation<Any?>)
    }

    /**
     * p2 is the caller's continuation. The first step always starts with a successful Unit result,
     * so it takes the non-awaiting branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as BatchExifWriteLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val activity = activityRef.activity
        val coroutineSuspended = COROUTINE_SUSPENDED
        val awaiting = awaitingWriteResult
        val viewModel = viewModel
        val context = appContext
        val entity: FilmRollEntity
        val list: List<Photo>
        val e: Exception
        if (!awaiting) {
            // Rethrows a failure that was passed in before any work starts.
            result.getOrThrow()
            // Returns Unit silently when the flow has no list yet or, on the next line, when no
            // roll matches rollId.
            val value = viewModel.filmRollsFlow.flow.value as List<*>? ?: return Unit
            val found = value.firstOrNull { (it as FilmRollEntity).id == rollId } as FilmRollEntity? ?: return Unit
            entity = found
            // A parse exception or a null Gson result both give an empty list, so a bad photosJson
            // ends at the no-photos toast instead of throwing.
            val list2: List<Photo> = try {
                val type: Type = PhotoListTypeToken().getType()
                Gson().fromJson<List<Photo>>(entity.photosJson, type) ?: emptyList()
            } catch (e2: Exception) {
                Log.e("ViewModel", "❌ JSON Parsing failed: " + entity.photosJson, e2)
                emptyList()
            }
            list = list2
            Log.d("ViewModel", "🔘 Found " + list.size + " photos in roll " + rollId + " to process")
            if (list.isEmpty()) {
                Toast.makeText(activity, "没有照片可处理。", 1).show()
                return Unit
            }
            // Counts the photos whose url is not blank. If the count is zero, no URI work is
            // attempted and the user gets an explanation instead.
            var withUrl = 0
            for (photo in list) {
                if (!photo.url.isBlank()) {
                    withUrl++
                }
            }
            if (withUrl == 0) {
                Log.w(
                    "ViewModel",
                    "⚠️ [batchWriteExif] No photo has a local url (" + list.size + " items, often status=missing); skip EXIF batch"
                )
                val size = list.size
                // The two source counts test substrings of importSource, and the remainder is size
                // minus both. For example, 5 photos with 2 in the first source and 1 in the second
                // leave 2 as other. A photo whose source matches both substrings is subtracted
                // twice.
                var baidu = 0
                for (photo in list) {
                    val src = photo.importSource
                    if (src != null && src.contains("baidu")) {
                        baidu++
                    }
                }
                var webdav = 0
                for (photo in list) {
                    val src = photo.importSource
                    if (src != null && src.contains("webdav")) {
                        webdav++
                    }
                }
                var missing = 0
                for (photo in list) {
                    // The missing count uses an exact match on status and is separate from the
                    // source buckets, so a photo can appear in both.
                    if (photo.status == "missing") {
                        missing++
                    }
                }
                val list1 = ArrayList<String>()
                val wd = webdav
                list1.add("无法为这 " + size + " 张照片写入拍摄信息（EXIF）。")
                list1.add("这些照片多半仍在云端或未保存在本机相册，应用无法像修改本地照片那样直接写入。")
                if (baidu > 0) {
                    list1.add("• 百度网盘 " + baidu + " 张：请先把照片保存或下载到系统相册，再在 Selrotec 里从相册选择已保存在本机的照片后重试。")
                }
                if (wd > 0) {
                    list1.add("• WebDAV " + wd + " 张：需要本机已有一份保存在相册里的副本；请先将照片导入相册，再在 Selrotec 中从相册选取。")
                }
                val other = size - baidu - wd
                if (other > 0) {
                    list1.add("• 其他来源 " + other + " 张：请确认照片已保存在相册且未被系统清理；若显示为「缺失」，请重新从相册关联或导入。")
                }
                if (missing > 0) {
                    list1.add("其中 " + missing + " 张为「缺失」：本机已找不到原文件时，请重新添加后再写入。")
                }
                // All the lines go into one long toast, separated by newlines.
                val s = list1.joinToString("\n")
                Toast.makeText(activity, s, 1).show()
                return Unit
            }
            // Collects resolved URIs. Photos with an empty url, or whose parse or resolution
            // throws, are skipped, so this list can be shorter than the photo list. ii only
            // numbers the log lines.
            val list1 = ArrayList<android.net.Uri>()
            var ii = 0
            for (photo in list) {
                val i3 = ii + 1
                var uri: Uri? = null
                try {
                    val id = photo.id
                    val url = photo.url
                    val fileName = photo.fileName
                    val status = photo.status
                    Log.d("ViewModel", "📸 [batchExifWrite] Photo[" + ii + "] id=" + id + ", url='" + url + "', fileName='" + fileName + "', status='" + status + "'")
                    // Only an empty url is skipped here. A whitespace-only url goes on to
                    // Uri.parse.
                    if (photo.url.length == 0) {
                        Log.w("ViewModel", "⚠️ [batchExifWrite] Photo[" + ii + "] url is empty, cannot write EXIF")
                        uri = null
                    } else {
                        val uri1 = Uri.parse(photo.url)
                        Log.d("ViewModel", "📸 [batchExifWrite] Photo[" + ii + "] Parsed URI: " + uri1)
                        val resolved = MspHelper.resolveUri(context, uri1)
                        uri = resolved
                        // Uses an equality check only to log whether resolution changed the URI.
                        if (resolved != uri1) {
                            Log.d("ViewModel", "🔄 [batchExifWrite] Photo[" + ii + "] URI resolved: " + photo.url + " -> " + uri)
                        } else {
                            Log.d("ViewModel", "📸 [batchExifWrite] Photo[" + ii + "] URI unchanged: " + uri)
                        }
                    }
                } catch (e3: Exception) {
                    Log.e("ViewModel", "❌ [batchExifWrite] Photo[" + ii + "] Invalid URI: " + photo.url, e3)
                    e3.printStackTrace()
                    uri = null
                }
                if (uri != null) {
                    list1.add(uri)
                }
                ii = i3
            }
            val list3 = ArrayList<Uri>()
            for (uri in list1) {
                val s2 = uri.toString()
                if (s2.startsWith("content://media/external/") || s2.startsWith("content://media/internal/")) {
                    list3.add(uri)
                }
            }
            // MediaStore.createWriteRequest exists only from API 30. Below that, or when no
            // MediaStore URI remains, queueSave gets the full photo list and the lambda ends.
            if (Build.VERSION.SDK_INT < 30 || list3.isEmpty()) {
                val y = FilmRollViewModel.backgroundScope
                viewModel.queueSave(context, entity, list, activityRef)
                return Unit
            }
            try {
                val createWriteRequest = MediaStore.createWriteRequest(context.contentResolver, list3)
                val intentSender = createWriteRequest.intentSender
                // The callback is stored on the view model before the sender is emitted, so it is
                // already in place when the sender is handled.
                viewModel.onCompleteCallback = ActionLambda(viewModel, context, entity, list, activityRef)
                val aa = viewModel.rollCache
                rollEntity = entity
                photoList = list
                messages = list1
                writableUris = list3
                this.intentSender = intentSender
                awaitingWriteResult = true
                // Passes this lambda as the continuation. A suspended emit returns
                // COROUTINE_SUSPENDED, and the next invokeSuspend call takes the resume branch. A
                // non-suspending emit returns Unit at once.
                val o2 = aa.emit(intentSender, this)
                if (o2 == coroutineSuspended) {
                    return coroutineSuspended
                }
                return Unit
            } catch (e4: Exception) {
                e = e4
                Log.e("ViewModel", "⚠️ Failed to create write request", e)
                val y = FilmRollViewModel.backgroundScope
                viewModel.queueSave(context, entity, list, activityRef)
                return Unit
            }
        }
        if (!awaiting) {
            Logger2.logErrorMessage("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        // The resume path restores the roll and photos from the fields for the fallback.
        val e5 = intentSender as IntentSender
        entity = rollEntity as FilmRollEntity
        list = photoList as List<Photo>
        try {
            // A successful emit ends with Unit. A failure delivered here triggers the queueSave
            // fallback.
            result.getOrThrow()
            return Unit
        } catch (e6: Exception) {
            e = e6
            Log.e("ViewModel", "⚠️ Failed to create write request", e)
            val y = FilmRollViewModel.backgroundScope
            viewModel.queueSave(context, entity, list, activityRef)
            return Unit
        }
    }
}
