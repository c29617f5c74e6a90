/*
 * Runs one of many unrelated suspend tasks behind a single function type: the kind byte picks the
 * task, and three untyped slots (target, argument, subject) plus a flag hold its inputs. A caller
 * builds an instance through one of the secondary constructors, each of which places its
 * parameters in the slots that its kinds read. When invoke receives a scope and a completion, it
 * copies the instance through create, stores the scope where that kind expects it, and starts run.
 * Run casts the slots to the types its kind needs and returns Unit for most kinds, but some return
 * the value of their last call. Kind 20 builds and launches further kind 19 instances, one per
 * order that still needs a payment lookup.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.widget.Toast

import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec

import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.MyOrderDto
import com.selrotec.data.model.Photo
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged

import retrofit2.HttpException

/**
 * Suspend block shared by several screens and workers; [kind] selects the task that runs.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
class BitmapSaveRoutine private constructor(
    val kind: Byte,
    val target: Any?,
    var argument: Any?,
    var subject: Any?,
    val flag: Boolean,
) : (Any?, Continuation<Any?>) -> Any? {

    /**
     * Used for kind 4: the context goes in target, the bitmap in argument and the save-state
     * holder in subject, which matches what run reads for that kind.
     */
    constructor(context: Context, state: MutableState<*>, bitmap: Bitmap, continuation: Continuation<*>?) :
        this(4, context, bitmap, state, false)

    /**
     * The callback goes in subject, the text in argument and value in target, with the kind chosen
     * by the caller.
     */
    constructor(callback: KeyEvent.Callback, value: Any?, text: String?, continuation: Continuation<*>?, kind: Byte) :
        this(kind, value, text, callback, false)

    /**
     * Slots are filled in the order argument, subject, target. If the second argument is
     * statically a String, the overload taking String? below is more specific and wins, so the
     * first value lands in subject instead.
     */
    constructor(argument: Any?, subject: Any?, target: Any?, continuation: Continuation<*>?, kind: Byte) :
        this(kind, target, argument, subject, false)

    /**
     * Argument starts as null, so this form fits kinds such as 13 whose argument slot create fills
     * with the scope.
     */
    constructor(subject: Any?, target: Any?, continuation: Continuation<*>?, kind: Byte) :
        this(kind, target, null, subject, false)

    /**
     * Kind 20 calls this with (activity, key, order, null, 19), so the key lands in argument and
     * the activity in subject, which is what kind 19 reads.
     */
    constructor(subject: Any?, text: String?, target: Any?, continuation: Continuation<*>?, kind: Byte) :
        this(kind, target, text, subject, false)

    /**
     * Only target is set. Argument and subject stay null unless create writes the scope into one
     * of them.
     */
    constructor(target: Any?, continuation: Continuation<*>?, kind: Byte) :
        this(kind, target, null, null, false)

    /**
     * Used for kind 24: the bitmap goes in argument and the result callback in subject.
     */
    constructor(context: Context, bitmap: Bitmap, callback: Function1<*, *>, continuation: Continuation<*>?) :
        this(24, context, bitmap, callback, false)

    /**
     * Used for kind 5: onDone goes in target, the optional selection callback in argument and the
     * pending-call state in subject, with the flag kept as given.
     */
    constructor(
        flag: Boolean,
        onSelected: Function5<*, *, *, *, *, *>?,
        onDone: Function0<*>,
        state: MutableState<*>,
        continuation: Continuation<*>?,
    ) : this(5, onDone, onSelected, state, flag)

    /** Copies this block; the scope it is started with goes into the slot its task reads. */
    fun create(scope: Any?): BitmapSaveRoutine {
        // The copy keeps this block unchanged, so the same instance can be started again without
        // seeing an earlier run's scope. Kinds 1, 3, 8, 10, 13, 14 and 23 take the scope in
        // argument, while 6 and 20 take it in subject. Every other kind ignores it.
        val routine = BitmapSaveRoutine(kind, target, argument, subject, flag)
        when (kind.toInt()) {
            1, 3, 8, 10, 13, 14, 23 -> routine.argument = scope
            6, 20 -> routine.subject = scope
        }
        return routine
    }

    /**
     * Each start works on a fresh copy from create, so two runs of the same instance never share a
     * scope slot.
     */
    override fun invoke(scope: Any?, completion: Continuation<Any?>): Any? {
        val routine = create(scope)
        // Wrapping run in a suspend lambda lets the standard start helper drive it. The helper
        // returns run's value directly when run finishes without suspending. Otherwise it returns
        // the suspended marker, and completion later receives the result.
        val body: suspend () -> Any? = { routine.run() }
        return body.startCoroutineUninterceptedOrReturn(completion)
    }

    /**
     * Needs at least two entries. It seeks to the second-to-last entry at the fraction read from
     * target; with entries [A, B, C], index 3 - 2 = 1 picks B. With zero or one entry nothing
     * happens.
     */
    private suspend fun seekBack() {
        val entries = subject as State<List<*>>
        if (entries.value.size > 1) {
            val entry = entries.value[entries.value.size - 2]
            val transition = argument as SeekableTransitionState<Any?>
            val fraction = (target as MutableFloatState).floatValue
            transition.seekTo(fraction, entry)
        }
    }

    private suspend fun trackNetworkRequest() {
        throw UnsupportedOperationException("library-internal: NetworkRequestConstraintController.track")
    }

    /**
     * Fetches colors on the IO dispatcher using the context in target and the string in argument.
     * An empty list leaves the view's palette as it was.
     */
    private suspend fun loadPalette() {
        val colors = Scopes.runIn(IoDispatcher.INSTANCE, PaletteColorTask(target as Context, argument as String, null)) as List<*>
        if (colors.isNotEmpty()) {
            (subject as PaletteHost).view.setPaletteColors(colors)
        }
    }

    /** Follows the cause chain of [error] and returns the first throwable of type [T]. */
    private inline fun <reified T : Throwable> causeOfType(error: Throwable): T? {
        // Remembering each visited throwable stops the walk if a cause chain loops. For a chain A
        // -> B -> A where neither matches T, the walk ends at the second A and returns null.
        val seen = LinkedHashSet<Throwable>()
        var current: Throwable? = error
        while (current != null && !seen.contains(current)) {
            seen.add(current)
            if (current is T) {
                return current
            }
            current = current.cause
        }
        return null
    }

    /**
     * Dispatches on kind. Kinds 7, 8, 10, 15 and 18 return the value of their final call, and most
     * other kinds return Unit.
     */
    private suspend fun run(): Any? {
        return when (kind.toInt()) {
            // A null key clears the state to an empty list without touching the IO dispatcher;
            // otherwise the loaded list replaces the state value.
            0 -> {
                val state = subject as MutableState<Any?>
                val key = argument as String?
                if (key == null) {
                    state.value = emptyList<Any?>()
                } else {
                    state.value = Scopes.runIn(IoDispatcher.INSTANCE, ListLoadTask(target as Context, key, null)) as List<*>
                }
                Unit
            }
            1 -> {
                throw UnsupportedOperationException("library-internal: ChannelFlow.collect")
            }
            2 -> {
                throw UnsupportedOperationException("library-internal: FlowKt.transform")
            }
            3 -> {
                throw UnsupportedOperationException("library-internal: ChannelsKt.trySendBlocking")
            }
            4 -> {
                val context = target as Context
                val state = subject as MutableState<Any?>
                // Saving is set before the IO work, so observers of the state can reflect it while
                // the bitmap is written.
                state.value = SaveState.Saving
                val saved = Scopes.runIn(IoDispatcher.INSTANCE, BitmapTask(context, argument as Bitmap, null, 1)) as Boolean
                // Shows one of two fixed texts, chosen by whether the IO task reported the bitmap
                // as saved.
                Toast.makeText(
                    context,
                    if (saved) "\u5df2\u4fdd\u5b58\u5230\u76f8\u518c" else "\u4fdd\u5b58\u5931\u8d25",
                    Toast.LENGTH_SHORT,
                ).show()
                state.value = SaveState.Idle
                Unit
            }
            5 -> {
                val state = subject as MutableState<PendingCall?>
                val value = state.value
                // Does nothing unless the flag is set and a pending call is stored.
                if (flag && value != null) {
                    // The pending call is cleared before the callbacks run, so a later run of this
                    // kind does not replay it.
                    state.value = null
                    val onSelected = argument as ((Any?, Any?, Int, Boolean, Any?) -> Any?)?
                    onSelected?.invoke(value.first, value.second, value.index, true, value.last)
                    (target as Function0<*>).invoke()
                }
                Unit
            }
            6 -> {
                val viewModel = target as AppViewModel
                // Any failure of the cleanup is caught and only logged under the view-model tag,
                // so this kind always completes with Unit.
                val result = runCatching { viewModel.baiduNetdiskService.cleanupApaasSandboxDuplicates() }
                val error = result.exceptionOrNull()
                if (error != null) {
                    LogUtil.logMessage("Baidu sandbox cleanup failed: ", error.message, "ViewModel")
                }
                Unit
            }
            7 -> {
                val photos = target as List<Photo>
                val viewModel = subject as AppViewModel
                // The photo list is loaded before any removal, and reconcilePhotos later receives
                // this earlier snapshot together with the removed photos.
                val current = viewModel.loadPhotoList(argument as String)
                // Each photo is forgotten by the view model, removed from the registry and
                // cancelled in both queues, all by its id.
                for (photo in photos) {
                    viewModel.forgetPhoto(photo)
                    val appContext = viewModel.appContext
                    PhotoRegistry.remove(appContext, photo.id)
                    PhotoWorkQueue.cancel(appContext, photo.id)
                    PhotoJobQueue.cancel(appContext, photo.id)
                }
                viewModel.reconcilePhotos(photos, current)
            }
            8 -> {
                val scope = argument as CoroutineScope
                val viewModel = target as AppViewModel
                // Starts one async task per pair, keyed by the first element (the path); the
                // second element is not used here.
                val pending = (subject as List<Pair<String, String>>).map { (path, _) ->
                    Scopes.runAsync(scope, null, OrderRefreshLambda2(viewModel, path, 0), 3)
                }
                val results = DeferredAwait.awaitEvery(pending) as Iterable<Pair<Any?, Any?>>
                // Pairs whose second value is null are dropped. For results [("a", x), ("b",
                // null)] the map is {"a" to x}, and for duplicate first values the last pair wins.
                results.filter { it.second != null }.associate { it.first to it.second!! }
            }
            9 -> {
                val viewModel = argument as AppViewModel
                // Downloads the file at the remote path held by subject into the file in target.
                val remotePath = (subject as RemoteFileRef).remotePath
                viewModel.webDavService.downloadFile(remotePath, target as File)
                Unit
            }
            10 -> {
                val scope = argument as CoroutineScope
                val viewModel = target as AppViewModel
                // Starts one async group task per map entry, then awaits all of them and returns
                // what awaitEvery gives back.
                val pending = (subject as LinkedHashMap<String, List<*>>).map { (key, value) ->
                    Scopes.runAsync(scope, null, GroupTask(viewModel, key, value, null), 3)
                }
                DeferredAwait.awaitEvery(pending)
            }
            11 -> {
                val viewModel = subject as AppViewModel
                viewModel.webDavService.downloadFile(argument as String, target as File)
                Unit
            }
            12 -> {
                // With no service in subject, the kind ends at once without collecting.
                val service = subject as AccountService? ?: return Unit
                // Collecting suspends until the event source completes, forwarding every event to
                // the handler in target.
                service.events.source.collect(ForwardingCollector(2, target as EventHandler))
                Unit
            }
            13 -> {
                (subject as CollectorBlock).invoke(argument as CoroutineScope, target as FlowCollector<Any?>)
                Unit
            }
            14 -> {
                val completer = target as CallbackToFutureAdapter.Completer<Any?>
                // Bridges the suspend block to the future's completer, which receives exactly one
                // of a value, a cancellation or an exception.
                try {
                    val block = subject as suspend (Any?) -> Any?
                    val value = block(argument as CoroutineScope)
                    completer.set(value)
                } catch (e: CancellationException) {
                    completer.setCancelled()
                } catch (e: Throwable) {
                    completer.setException(e)
                }
                Unit
            }
            15 -> {
                // Returns the result of the thumbnail download, which uses the item's file id,
                // download link, thumbnail URLs and file name.
                val item = target as BaiduDisplayItem
                val context = argument as Context
                val service = (subject as NativeBaiduBrowserActivity).baiduNetdiskService
                service.downloadThumbnailToInternalStorage(
                    context,
                    item.file.fs_id,
                    item.getDownloadLink(),
                    item.getThumbnailUrls(),
                    item.file.server_filename,
                )
            }
            16 -> {
                val activity = subject as NativeFilmRollDetailActivity
                // The model is copied with the new name from argument, and the copy is passed to
                // the view model before the local list is updated.
                val updated = (target as CameraModelDto).copy(name = argument as String).also { activity.viewModel().updateCameraModel(it, it.name) }
                    ?: return Unit
                // The model with the matching id is replaced and all others are kept; if no id
                // matches, the list keeps its old contents.
                activity.cameraModels = activity.cameraModels.map { model ->
                    if (model.id == updated.id) updated else model
                }
                activity.refreshCameraModels()
                Unit
            }
            17 -> {
                val activity = subject as NativeFilmRollDetailActivity
                // Loads a shareable source for the photo on the IO dispatcher. The result is
                // either an ImageSourceResult or one of the status values tested below.
                val result = Scopes.runIn(
                    IoDispatcher.INSTANCE,
                    ShareImageTask(activity, target as Photo, argument as String, null, 8),
                )
                when {
                    result is ImageSourceResult -> {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "image/*"
                        // The read-grant flag together with the clip data below lets the receiving
                        // app open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val uri = result.uri
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.clipData = ClipData.newUri(activity.contentResolver, "\u7167\u7247", uri)
                        try {
                            activity.startActivity(Intent.createChooser(intent, null))
                        } catch (e: SecurityException) {
                            // A SecurityException while opening the chooser leads to the same
                            // permission dialog as a NO_PERMISSION result.
                            PhotoShareHelper.showPermissionDialog(activity, 0)
                        } catch (e: Exception) {
                            Toast.makeText(
                                activity,
                                "\u5206\u4eab\u5931\u8d25\uff1a\u65e0\u6cd5\u8bbf\u95ee\u56fe\u7247\u6570\u636e",
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                    // Any other result value matches no branch and the kind ends silently.
                    result == ImageSourceStatus.NO_PERMISSION -> PhotoShareHelper.showPermissionDialog(activity, 0)
                    result == ImageSourceStatus.ERROR -> Toast.makeText(
                        activity,
                        "\u65e0\u6cd5\u5206\u4eab\uff1a\u672a\u52a0\u8f7d\u5230\u56fe\u7247",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
                Unit
            }
            18 -> {
                val service = subject as AccountService
                // Returns whatever submit returns, passing argument and target in that order.
                service.submit(argument as String, target as String)
            }
            19 -> {
                val order = target as MyOrderDto
                val activity = subject as NativeMyOrdersActivity
                // The payment lookup uses the key in argument, while the order in target supplies
                // the id under which the result is stored.
                val result = activity.viewModel().fetchPaymentOrder(argument as String)
                // The id leaves the pending set whatever the outcome, so a later refresh can
                // request it again.
                activity.pendingOrderIds.remove(order.id)
                // Only a success with a non-null payment is stored and rendered; failures are
                // dropped without any message.
                if (result.exceptionOrNull() == null) {
                    val payment = result.getOrNull()
                    if (payment != null) {
                        activity.paymentOrders[order.id] = payment
                        activity.render()
                    }
                }
                Unit
            }
            20 -> {
                val activity = target as NativeMyOrdersActivity
                val pendingIds = activity.pendingOrderIds
                val payments = activity.paymentOrders
                val scope = subject as CoroutineScope
                // The cached list is shown first, and the network fetch below then replaces it.
                val cached = activity.viewModel().repository.loadMyOrdersCache()
                activity.orders = cached ?: emptyList()
                payments.clear()
                pendingIds.clear()
                // With a cache the screen shows refreshing; without one it shows loading. Exactly
                // one of the two is true here.
                val hasCache = cached != null
                activity.loading = !hasCache
                activity.refreshing = hasCache
                activity.errorMessage = null
                activity.render()
                // Payments and pending ids were cleared before this fetch and are cleared again
                // after it, so lookups from before the reload do not carry over.
                val result = activity.viewModel().fetchMyOrders()
                val error = result.exceptionOrNull()
                if (error == null) {
                    val orders = result.getOrNull() as List<MyOrderDto>
                    activity.orders = orders
                    activity.loading = false
                    activity.refreshing = false
                    payments.clear()
                    pendingIds.clear()
                    activity.render()
                    // Two follow-up jobs start in the given scope for the fetched orders, one with
                    // variant 0 and one with variant 1.
                    Scopes.launchJob(scope, null, null, LoadOrdersLambda(activity, orders, null, 0), 3)
                    Scopes.launchJob(scope, null, null, LoadOrdersLambda(activity, orders, null, 1), 3)
                    if (!activity.suppressLocalOrderHint) {
                        var hasLocalOrders = false
                        val viewModel = activity.viewModel()
                        // Local orders are counted only when no user is logged in; otherwise
                        // hasLocalOrders stays false.
                        if (!viewModel.userAuthManager.isLoggedIn.value) {
                            val rolls = viewModel.filmRolls.value ?: emptyList()
                            val keys = LinkedHashSet<String>()
                            for (entity in rolls) {
                                // Only rolls with the one fixed lab id are considered.
                                if (entity.labId != "selrotec_static") {
                                    continue
                                }
                                val status = entity.rawStatus?.trim()?.uppercase(Locale.ROOT) ?: ""
                                // Rolls with an empty status or a status of RETURNED or VOIDED are
                                // skipped. Comparison happens after trimming and upper-casing, so
                                // " returned " also matches.
                                if (status.isEmpty() || status == "RETURNED" || status == "VOIDED") {
                                    continue
                                }
                                val orderNumber = entity.orderNumber?.trim() ?: ""
                                val secret = entity.secret?.trim() ?: ""
                                val orderUuid = entity.orderUuid?.trim() ?: ""
                                // A roll with no order number, secret or uuid still counts if it
                                // has a non-empty order status.
                                if (orderNumber.isEmpty() && secret.isEmpty() && orderUuid.isEmpty()) {
                                    val orderStatus = entity.orderStatus?.trim() ?: ""
                                    if (orderStatus.isEmpty()) {
                                        continue
                                    }
                                }
                                // Rolls bound to an account are left out. The key is taken from
                                // the first non-empty field: order number " 42 " gives "n:42".
                                // Only whether the set is non-empty matters below.
                                if (entity.ownerScope != "account_bound") {
                                    val key = when {
                                        orderNumber.isNotEmpty() -> "n:$orderNumber"
                                        secret.isNotEmpty() -> "s:$secret"
                                        orderUuid.isNotEmpty() -> "u:$orderUuid"
                                        else -> "st:${entity.orderStatus?.trim() ?: ""}:${entity.id}"
                                    }
                                    keys.add(key)
                                }
                            }
                            hasLocalOrders = keys.isNotEmpty()
                        }
                        // The hint is only ever turned on here, never reset to false.
                        if (hasLocalOrders) {
                            activity.showLocalOrderHint = true
                            activity.render()
                        }
                    }
                    for (order in activity.orders) {
                        val key = NativeMyOrdersActivity.orderLookupKey(order)
                        // Conditions short-circuit, so add runs only for orders with a key and no
                        // stored payment. A false add means a lookup for that id is already
                        // pending, which prevents duplicate jobs.
                        if (key.isEmpty() || payments.containsKey(order.id) || !pendingIds.add(order.id)) {
                            continue
                        }
                        // Lookups run in the activity's lifecycle scope rather than the scope
                        // given to this kind.
                        Scopes.launchJob(
                            LifecycleScopes.scopeOf(activity),
                            null,
                            null,
                            BitmapSaveRoutine(activity, key, order, null, 19),
                            3,
                        )
                    }
                } else {
                    // On failure the cached orders, if any, stay on screen, and an error message
                    // is set only when the list is empty.
                    activity.loading = false
                    activity.refreshing = false
                    if (activity.orders.isEmpty()) {
                        // Picks the message in priority order: an HTTP error anywhere in the cause
                        // chain, then a network failure, then an IO error, then a JSON parse error
                        // (which keeps the default), and finally the error's own non-technical
                        // message.
                        val httpError = causeOfType<HttpException>(error)
                        var message = "\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5668\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                        if (httpError == null) {
                            if (!ErrorMessages.isNetworkFailure(error)) {
                                val ioError = causeOfType<IOException>(error)
                                if (ioError == null) {
                                    if (causeOfType<JsonParseException>(error) == null) {
                                        val text = error.message?.trim() ?: ""
                                        if (text.isNotEmpty() && !ErrorMessages.isTechnicalMessage(text)) {
                                            message = text
                                        }
                                    }
                                } else {
                                    // An IO error's trimmed message is used when non-empty;
                                    // otherwise the fixed connection-failure text.
                                    message = ioError.message?.trim()?.takeIf { it.isNotEmpty() }
                                        ?: "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25"
                                }
                            } else {
                                message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25"
                            }
                        } else {
                            val code = httpError.code()
                            var body = ""
                            try {
                                // A failure reading the error body is ignored and leaves body
                                // empty. The body can be read only once.
                                val text = httpError.response()?.errorBody()?.string()?.trim()
                                if (text != null) {
                                    body = text
                                }
                            } catch (e: Exception) {
                            }
                            var serverMessage: String? = null
                            if (body.isNotBlank()) {
                                try {
                                    // A body that is not valid JSON or not an object leaves
                                    // serverMessage null. The message field is tried first, then
                                    // error, and each must be a non-empty JSON primitive.
                                    val element = JsonParser.parseString(body)
                                    if (element.isJsonObject) {
                                        val json = element.asJsonObject
                                        serverMessage = json.get("message")
                                            ?.takeIf { it.isJsonPrimitive }
                                            ?.asString
                                            ?.trim()
                                            ?.takeIf { it.isNotEmpty() }
                                        if (serverMessage == null) {
                                            serverMessage = json.get("error")
                                                ?.takeIf { it.isJsonPrimitive }
                                                ?.asString
                                                ?.trim()
                                                ?.takeIf { it.isNotEmpty() }
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            // A missing or technical server message falls back to fixed texts for
                            // 401, 403, 404 and 429; any other code keeps the default text. For a
                            // 404 whose body is {"error":"gone"}, "gone" is shown if it is not
                            // judged technical.
                            if (serverMessage == null || serverMessage.isBlank() || ErrorMessages.isTechnicalMessage(serverMessage)) {
                                when (code) {
                                    401 -> message = "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u540e\u518d\u8bd5"
                                    403 -> message = "\u65e0\u6743\u8bbf\u95ee\u8be5\u5185\u5bb9\uff0c\u8bf7\u786e\u8ba4\u8d26\u53f7\u4e0e\u8bbe\u5907\u5df2\u6b63\u786e\u7ed1\u5b9a"
                                    404 -> message = "\u8bf7\u6c42\u7684\u5185\u5bb9\u4e0d\u5b58\u5728\u6216\u5df2\u5931\u6548"
                                    429 -> message = "\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"
                                }
                            } else {
                                message = serverMessage
                            }
                        }
                        activity.errorMessage = message
                    }
                    activity.render()
                }
                Unit
            }
            21 -> {
                val key = argument as String
                val entity = target as FilmRollEntity
                val activity = subject as NativeSelectFilmRollActivity
                // Records, by roll id, whether the model for this roll could be made available.
                val failed = activity.modelFailed
                val available = activity.viewModel().repository.ensureFilmModelAvailable(key, false) as Boolean
                // The key leaves the pending set whatever the outcome, and the list is refreshed
                // in both cases.
                activity.pendingModelKeys.remove(key)
                if (available) {
                    activity.onRollReady(entity)
                    failed[entity.id] = false
                } else {
                    failed[entity.id] = true
                }
                activity.refreshList()
                Unit
            }
            22 -> {
                seekBack()
                Unit
            }
            23 -> {
                trackNetworkRequest()
                Unit
            }
            24 -> {
                val context = target as Context
                // The bitmap is saved in the calling coroutine, and only the callback with the
                // saved result is run on the main dispatcher.
                val saved = BitmapExport.save(argument as Bitmap, context)
                Scopes.runIn(MainDispatcherHolder.dispatcher, CallbackTask(subject as Function1<*, *>, saved, null, 7))
                Unit
            }
            25 -> {
                loadPalette()
                Unit
            }
            else -> {
                // Every kind not listed above, not just 26, ends here and tracks the work spec's
                // constraints. Collection suspends until the flow ends or the coroutine is
                // cancelled.
                val spec = subject as WorkSpec
                // Only changed states reach the listener.
                (argument as WorkConstraintsTracker).track(spec).distinctUntilChanged()
                    .collect { (target as OnConstraintsStateChangedListener).onConstraintsStateChanged(spec, it) }
                Unit
            }
        }
    }
}
