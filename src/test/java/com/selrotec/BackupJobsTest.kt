/*
 * Robolectric tests of the backup service: each test builds a BackupService from the app's graph,
 * stores rolls, then exports, imports or reads a picked file and checks what the film repository
 * holds afterwards. Export writes to Downloads through MediaStore, so the tests that export first
 * register a media provider that can also delete by selection. Calls made through io give a result
 * that the tests unwrap with getOrThrow or check with isFailure. The last test checks which files
 * are deleted when a photo list is given as JSON.
 */
package com.selrotec

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.Downloads
import com.google.gson.Gson
import com.selrotec.data.backup.BackupData
import com.selrotec.data.backup.BackupService
import com.selrotec.data.backup.BackupService_Factory
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.model.WebDAVProvider
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.webdav.WebDAVAccountStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowContentResolver
import unnamed.PhotoImportUtils
import unnamed.SecurityUtils
import java.io.File
import java.util.Base64
import java.util.UUID

/** J15-J17: export a backup to Downloads and import it back, import an encrypted backup picked as a file, import photos from JSON. */
@RunWith(SelrotecTestRunner::class)
class BackupJobsTest {
    /**
     * Set again before each test, so no service state carries from one test to the next.
     */
    private lateinit var backup: BackupService
    /**
     * Writes the photosJson of test rolls and the JSON inside the hand-made backup.
     */
    private val gson = Gson()

    @Before
    fun setUp() {
        // Built through its generated factory with the graph's own account store, auth services
        // and Gson, so it works on the same stores the app uses; each cast narrows a graph
        // provider's value to the type the factory takes.
        backup = BackupService_Factory.newInstance(app, app.filmRepository, graph.webDavAccountStore.get() as WebDAVAccountStore,
            graph.baiduAuthService.get() as BaiduAuthService, graph.deviceAuthManager.get() as DeviceAuthManager, graph.gson.get() as Gson)
    }

    /** Robolectric's fake MediaStore deletes only by item id; a device's also deletes a collection's rows by selection, as exportData does. */
    private class MediaStoreDeletingBySelection(private val fake: ContentProvider) : ContentProvider() {
        /**
         * Nothing to set up; every other call goes to the wrapped fake.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri) = fake.getType(uri)
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = fake.query(uri, p, s, a, o)
        override fun insert(uri: Uri, v: ContentValues?) = fake.insert(uri, v)
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = fake.update(uri, v, s, a)
        override fun openFile(uri: Uri, mode: String) = fake.openFile(uri, mode)
        /**
         * A URI that ends in digits names one item, which the fake can delete itself. For a
         * collection URI, the ids that match the selection are queried and each one is deleted by
         * its own URI, and the counts are summed, so two matching rows give 1 + 1 = 2.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?): Int = if (uri.lastPathSegment!!.all { it.isDigit() }) fake.delete(uri, s, a)
            else fake.query(uri, arrayOf(Downloads._ID), s, a, null)!!.use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
                .sumOf { fake.delete(ContentUris.withAppendedId(uri, it), null, null) }
    }

    /**
     * Registers the wrapper under the media authority so later resolver calls on media URIs reach
     * it; attachInfo gives it the context and authority it needs before use.
     */
    private fun deviceMediaStore() = ShadowContentResolver.registerProviderInternal("media",
        MediaStoreDeletingBySelection(ShadowContentResolver.getProvider(Downloads.EXTERNAL_CONTENT_URI)).apply { attachInfo(app, ProviderInfo().apply { authority = "media" }) })

    /**
     * Reads the _ID column row by row into content URIs; generateSequence stops at the first null,
     * which comes once the cursor has no more rows.
     */
    private fun downloads(): List<Uri> = app.contentResolver.query(Downloads.EXTERNAL_CONTENT_URI, arrayOf(Downloads._ID), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) ContentUris.withAppendedId(Downloads.EXTERNAL_CONTENT_URI, c.getLong(0)) else null }.toList() }

    @Test
    fun exportedBackupBringsTheRollsBackIntoAnEmptyInstall() {
        // Must come before the export, which deletes the earlier backup by selection.
        deviceMediaStore()
        // A real 64-byte file under ImportedPhotos, so the photo's url points to something the
        // backup and the restore can check.
        val frame = File(app.filesDir, "ImportedPhotos/frame02.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        // The roll's single photo goes into photosJson and points at the frame file.
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Exported roll", model = "Kodak Portra 400", cameraModel = "Nikon FM2", isCustom = false,
            createdAt = 1_700_000_000_000L, location = null, photosJson = gson.toJson(listOf(Photo(id = "e1", url = frame.absolutePath, fileName = "frame02.jpg"))),
            photoCount = 1, coverUrl = null, modelId = null, labId = null,
        )
        io { app.filmRepository.saveFilmRoll(roll) }
        // Confirms that the stored roll already holds the file path before anything is exported.
        assertEquals(frame.absolutePath, photosOf(roll.id).single().url)

        // A second export replaces the first: one backup in Downloads, encrypted.
        repeat(2) { io { backup.exportData() }.getOrThrow() }
        // single() fails unless the second export left exactly one item in Downloads.
        val backupText = app.contentResolver.openInputStream(downloads().single())!!.use { it.reader().readText() }
        assertTrue(backupText.startsWith("SELROTEC_ENC_V2_"))

        io { app.filmRepository.deleteFilmRoll(roll) }
        // With the roll gone, only the import can bring it back.
        assertNull(storedRoll(roll.id))
        // importData is given no file, so it reads the backup that the export left in Downloads;
        // one roll comes back.
        assertEquals(1, io { backup.importData() }.getOrThrow().filmRollCount)
        assertEquals("Exported roll", storedRoll(roll.id)!!.name)
        assertEquals(frame.absolutePath, photosOf(roll.id).single().url)
        // After the import, Downloads no longer holds the backup.
        assertTrue(downloads().isEmpty())
    }

    // A backup of a roll with a WebDAV photo also holds the WebDAV account, so an install without that account takes it in full.
    @Test
    fun backupWithWebDavPhotosRestoresTheirAccountToo() {
        val store = graph.webDavAccountStore.get() as WebDAVAccountStore
        deviceMediaStore()
        // The password is saved with the account, so the backup has to carry both for the manage
        // screen to show the account as connected later.
        store.saveAccount(WebDAVAccountItem(baseURLString = "https://nas.example/dav/", username = "ann", displayName = "NAS", provider = WebDAVProvider.GENERIC), "secret")
        // The photo as the WebDAV import stores it.
        val asset = "webdav:${store.accountId()}:" + Base64.getEncoder().encodeToString("Film/frame01.jpg".toByteArray())
        // The url is empty, so the photo is found only through its WebDAV asset identifier.
        val roll = newRoll(listOf(Photo(id = "w1", url = "", fileName = "frame01.jpg", importSource = "webdav", assetIdentifier = asset)))
        io { backup.exportData() }.getOrThrow()

        // Clearing the account and deleting the roll leaves an install that has neither.
        store.clearAccount()
        io { app.filmRepository.deleteFilmRoll(roll) }
        assertEquals(1, io { backup.importData() }.getOrThrow().filmRollCount)
        // The asset identifier comes back unchanged, so it still names the restored account's id
        // and path.
        assertEquals(asset, photosOf(roll.id).single().assetIdentifier)
        // Opens the restored roll and looks up the cell of photo w1.
        openRoll(roll.id).cell("w1")
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()
        click(settings, settings.getString(R.string.settings_webdav))
        val manage = next<NativeWebDAVManageActivity>(settings)
        // The manage list shows the restored account's status, host and user name.
        assertTrue(texts(manage.listContainer).containsAll(listOf("已连接", "nas.example", "ann")))
    }

    /**
     * A copied photo and a gallery photo that the roll references by its MediaStore URI come back with their URLs; a gallery
     * photo whose URI no longer opens is found again by the file path the backup kept.
     */
    @Test
    fun pickedBackupRestoresRollsIntoAnEmptyInstall() {
        val frame = File(app.filesDir, "ImportedPhotos/frame01.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        // A gallery image inserted into MediaStore; the roll keeps its content URI string as the
        // url.
        val gallery = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "frame02.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!.also { uri -> app.contentResolver.openOutputStream(uri)!!.use { it.write(ByteArray(64)) } }.toString()
        // For b3, the backup keeps this path only as fileName, while its asset identifier names a
        // MediaStore id under which no item was inserted.
        val moved = File(app.filesDir, "DCIM/frame03.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Backup roll", model = "Ilford HP5 Plus", cameraModel = "Leica M6", isCustom = false,
            createdAt = 1_700_000_000_000L, location = null, coverUrl = null, modelId = null, labId = null, photoCount = 3,
            photosJson = gson.toJson(listOf(Photo(id = "b1", url = frame.absolutePath, fileName = "frame01.jpg"), Photo(id = "b2", url = gallery, fileName = "frame02.jpg"),
                Photo(id = "b3", url = "", fileName = moved.absolutePath, assetIdentifier = "content://media/external/images/media/424242"))),
        )
        // A backup as exportData writes it: the BackupData JSON, encrypted with this build's device key.
        val data = BackupData(exportedAt = "2026-12-01T10:00:00+08:00", filmRolls = listOf(roll), buildType = "release", versionCode = 249,
            appSignature = SecurityUtils.appSignature(app))
        // The file the user picks: the prefix followed by the encrypted JSON, the same form the
        // export writes.
        val picked = File(app.cacheDir, "0_Selrotec_Backup.json")
            .apply { writeText("SELROTEC_ENC_V2_" + SecurityUtils.encrypt(gson.toJson(data), SecurityUtils.deriveDeviceKey(app))) }

        // Imports from the picked file's URI rather than from Downloads.
        val result = io { backup.importDataFromUri(Uri.fromFile(picked)) }.getOrThrow()
        assertEquals(1, result.filmRollCount)
        assertEquals("Backup roll", storedRoll(roll.id)!!.name)
        // In order: the copied file unchanged, the gallery URI unchanged, and for b3 a file URI of
        // the path kept in fileName, since its MediaStore URI does not open.
        assertEquals(listOf(frame.absolutePath, gallery, Uri.fromFile(moved).toString()), photosOf(roll.id).map { it.url })
    }

    @Test
    fun importOfAnUnreadableBackupFails() {
        // The prefix is there but the rest cannot be decrypted, so the import has to fail rather
        // than restore anything.
        val picked = File(app.cacheDir, "broken.json").apply { writeText("SELROTEC_ENC_V2_not-a-cipher-text") }
        assertTrue(io { backup.importDataFromUri(Uri.fromFile(picked)) }.isFailure)
        val empty = File(app.cacheDir, "empty.json").apply { writeText("") }
        // An empty file fails as well.
        assertTrue(io { backup.importDataFromUri(Uri.fromFile(empty)) }.isFailure)
    }

    @Test
    fun photosFromJsonLoseOnlyTheirAppStorageFiles() {
        // j1's photo and its thumbnail lie under ImportedPhotos and the thumbnail folder; j2's
        // file lies directly in filesDir.
        val imported = File(app.filesDir, "ImportedPhotos/j1.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        val thumb = File(PhotoImportUtils.getThumbnailDir(app), "j1_thumb.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        val elsewhere = File(app.filesDir, "j2.jpg").apply { writeText("x") }
        PhotoImportUtils.deleteImportedFilesFromJson(app, gson.toJson(listOf(
            Photo(id = "j1", url = imported.absolutePath, thumbnail = thumb.absolutePath), Photo(id = "j2", url = elsewhere.absolutePath),
        )))
        // Both of j1's files are removed.
        assertTrue(!imported.exists() && !thumb.exists())
        // j2's file outside those folders is kept.
        assertTrue(elsewhere.exists())
        // Text that is not JSON must not throw; the test passes only if this call returns
        // normally.
        PhotoImportUtils.deleteImportedFilesFromJson(app, "not json")
    }
}
