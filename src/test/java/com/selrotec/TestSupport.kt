package com.selrotec

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.model.WebDAVProvider
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.auth.BaiduOAuthRedirectHandleResult
import com.selrotec.data.webdav.WebDAVAccountStore
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import stubs.baidu.BaiduServer
import unnamed.ApplicationComponentImpl

/** The app under test, as its manifest starts it. */
val app get() = RuntimeEnvironment.getApplication() as SelrotecApp

/** The app's dependency graph, for the services that the screens get injected. */
val graph get() = app.generatedComponent() as ApplicationComponentImpl

/** Runs [block] off the main thread while the main looper keeps turning, and returns its result. */
fun <T> io(block: suspend () -> T): T {
    val job = CoroutineScope(Dispatchers.IO).async { block() }
    while (!job.isCompleted) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    return runBlocking { job.await() }
}

/** Runs the main looper until [done] holds; the jobs work on IO threads and answer on main. */
fun await(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Runs the main looper with its clock moving until [done] holds: retries, debounces and the start's tasks wait on that clock. */
fun awaitTicking(what: String, done: () -> Boolean) = await(what) { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); done() }

/** Runs 50 of the main looper's tasks, one at a time. */
fun runTasks() = repeat(50) { shadowOf(Looper.getMainLooper()).runOneTask() }

/** Runs the main looper's tasks one at a time until [done] holds: a contact sheet keeps posting frames, so the looper never runs idle while it shows. */
fun awaitDrawing(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        runTasks()
        Thread.sleep(10)
    }
}

private fun backendPrefs() = app.getSharedPreferences(ApiBackendSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()

/** Starts [server] and points the app's API at it (`api_origin`). */
fun startBackend(server: BackendServer = BackendServer()): BackendServer =
    server.start().also { backendPrefs().putString(ApiBackendSettings.KEY_API_ORIGIN, it.origin).commit() }

/** Starts a stand-in backend for each test, points the app's API at it and closes it after the test. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer
    override fun before() { server = startBackend() }
    override fun after() = server.close()
}

/** Points each of [hosts] at a stand-in's [origin] (`origin_<host>`). */
fun pointHostsAt(hosts: List<String>, origin: String) {
    backendPrefs().apply { hosts.forEach { putString(ApiBackendSettings.KEY_HOST_ORIGIN_PREFIX + it, origin) } }.commit()
}

/** The user has agreed to the privacy terms, as the launcher asks first. */
fun agreeToPrivacy() {
    app.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_privacy_agreed", true).commit()
}

/** The device's GPS has a fix at the Bund (外滩 in the place stand-ins' table). */
fun atTheBund() {
    val device = app.getSystemService(LocationManager::class.java)!!
    shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(device).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.240245; longitude = 121.490317 })
}

/** Signs in with the code the stand-in [backend] sent to [phone]; returns the account's user id. */
fun signIn(backend: BackendServer, phone: String = "13812345678"): String {
    io { app.userAuthManager.sendSmsCode(phone).getOrThrow() }
    io { app.userAuthManager.loginWithSms(phone, backend.smsCode(phone)!!).getOrThrow() }
    return app.userAuthManager.currentUser.value!!.id
}

/** Starts the Baidu stand-in for an SVIP account whose netdisk is [disk], and points the netdisk hosts at it. */
fun startBaidu(disk: File): BaiduServer = BaiduServer(disk, vipType = 2).start().also { pointHostsAt(BaiduServer.HOSTS, it.origin) }

/** The user consents on the Baidu stand-in's authorize page; returns the callback URL it redirects to. */
fun BaiduServer.consent(authorizeUrl: String): String {
    val page = authorizeUrl.toHttpUrl()
    val url = origin.toHttpUrl().newBuilder().encodedPath(page.encodedPath).encodedQuery(page.encodedQuery).build()
    OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute()
        .use { return it.header("Location")!! }
}

/** Signs in to the netdisk through [baidu]'s authorize page. */
fun baiduLogin(baidu: BaiduServer) {
    val auth = app.baiduAuthService
    assertEquals(BaiduOAuthRedirectHandleResult.HandledSuccess, io { auth.handleOAuthCallbackUrl(baidu.consent(auth.authorizeUrl())) })
}

/** A real `rclone serve webdav` of [share] for ann (password secret) on a free local port; its config and log go to [work]. */
class RcloneWebDav(share: File, work: File) : AutoCloseable {
    val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder("rclone", "serve", "webdav", share.path, "--addr", "127.0.0.1:$port", "--user", "ann", "--pass", "secret",
        "--config", File(work, "rclone.conf").path).redirectErrorStream(true).redirectOutput(File(work, "rclone.log")).start()

    init {
        await("rclone") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
    }

    /** The account as the config screen saves it. */
    fun saveAccount(store: WebDAVAccountStore) =
        store.saveAccount(WebDAVAccountItem(baseURLString = "http://127.0.0.1:$port/", username = "ann", displayName = "NAS", provider = WebDAVProvider.GENERIC), "secret")

    override fun close() = process.destroy()
}

/** Saves a roll of [photos] shot on a Nikon FM2; a [cloud] roll is synced. */
fun newRoll(photos: List<Photo> = emptyList(), cloud: Boolean = false): FilmRollEntity {
    val roll = FilmRollEntity(
        id = UUID.randomUUID().toString(), name = "Roll", model = "Portra 400", cameraModel = "Nikon FM2", isCustom = false,
        createdAt = System.currentTimeMillis(), shootingDateAt = 1_700_000_000_000, location = null, photosJson = Gson().toJson(photos),
        photoCount = photos.size, coverUrl = null, modelId = null, labId = null,
        cloudSyncEnabled = cloud, syncStatus = if (cloud) "SYNCED" else "LOCAL_ONLY",
    )
    runBlocking { app.filmRepository.saveFilmRoll(roll) }
    return roll
}

/** [count] JPEG photos in the app's files, as a local import keeps them. */
fun localPhotos(count: Int): List<Photo> {
    val dir = File(app.filesDir, "ImportedPhotos").apply { mkdirs() }
    return (1..count).map { i ->
        val f = File(dir, "p$i.jpg").also { ImageIO.write(BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        Photo(id = UUID.randomUUID().toString(), url = f.absolutePath, fileName = f.name, assetIdentifier = "copy:p$i", importSource = "local")
    }
}

/** The roll as Room holds it now, or null. */
fun storedRoll(id: String): FilmRollEntity? = io { app.filmRepository.getFilmRollByIdSuspend(id) }

/** The photos of the stored roll [rollId], deleted ones included. */
fun photosOf(rollId: String): List<Photo> = Gson().fromJson(storedRoll(rollId)!!.photosJson, FilmRollEntity.photosListType)

/** Opens the roll screen on roll [id]. */
fun openRoll(id: String): NativeFilmRollDetailActivity = Robolectric.buildActivity(NativeFilmRollDetailActivity::class.java,
    Intent(app, NativeFilmRollDetailActivity::class.java).putExtra(NativeFilmRollDetailActivity.EXTRA_ROLL_ID, id)).setup().get()

/** [view] and every view under it. */
fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The texts of the text views under [view], in layout order. */
fun texts(view: View): List<String> = views(view).mapNotNull { (it as? TextView)?.text?.toString() }

/**
 * Taps the shown view under [root] whose text or content description is [label], as a user does:
 * the tap lands on it or on the nearest parent that listens for clicks; then the main looper runs.
 */
fun click(root: View, label: String) {
    val target = views(root).firstOrNull { it.isShown && ((it as? TextView)?.text?.toString() == label || it.contentDescription?.toString() == label) }
        ?: error("nothing shows \"$label\" among ${texts(root)}")
    generateSequence(target) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }
        ?.performClick() ?: error("\"$label\" does not take clicks")
    ShadowLooper.idleMainLooper()
}

/** Taps [label] on [activity]'s screen. */
fun click(activity: Activity, label: String) = click(activity.window.decorView, label)
