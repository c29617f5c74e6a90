package com.selrotec

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.exifinterface.media.ExifInterface
import com.google.android.material.datepicker.MaterialDatePicker
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.amap.AMapServer
import stubs.backend.CloudSync
import unnamed.ExifWriter
import unnamed.LocationPickerView
import unnamed.PhotoCache

/** The photo jobs of a roll (J6-J10), each driven through the roll screen, its gallery and the photo's detail. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoJobsTest {
    @get:Rule val backend = BackendRule()

    private fun jpeg(w: Int = 64, h: Int = 48): ByteArray {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(200, 120, 40); fillRect(0, 0, w, h); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** A picture in the device's MediaStore (Robolectric's media provider). */
    private fun mediaStorePicture(name: String, bytes: ByteArray = jpeg(), mime: String = "image/jpeg"): Uri {
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.MIME_TYPE, mime) }
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    private fun localPhoto(name: String): Photo {
        val file = File(app.filesDir, "ImportedPhotos/$name").apply { parentFile!!.mkdirs(); writeBytes(jpeg()) }
        return Photo(id = UUID.randomUUID().toString(), url = file.absolutePath, fileName = name, assetIdentifier = "copy:file://$name",
            importSource = "local", fingerprintWidth = 64, fingerprintHeight = 48)
    }

    private fun roll(id: String) = storedRoll(id)!!

    private fun awaitToast(text: String) = await("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** The roll screen's import: its menu's import sheet opens the gallery (the user allowed photo access before); returns the gallery's intent. */
    private fun openImport(screen: NativeFilmRollDetailActivity): Intent {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        screen.importFrom("从手机相册导入")
        return shadowOf(screen).nextStartedActivityForResult.intent
    }

    /** Opens the detail screen of [photo] with a tap on its grid cell, as the roll screen starts it. */
    private fun openDetail(screen: NativeFilmRollDetailActivity, photo: Photo): NativePhotoDetailActivity {
        screen.cell(photo.id).tap()
        val detail = next<NativePhotoDetailActivity>(screen)
        await("detail") { detail.currentPhoto()?.id == photo.id }
        return detail
    }

    // J6: the roll screen's menu opens the gallery, which hands the system photo picker's pick back; the roll gets a copy.
    @Test
    fun importsPickedDevicePhotoIntoRoll() {
        val roll = newRoll()
        val screen = openRoll(roll.id)
        val galleryIntent = openImport(screen)
        val gallery = next<NativeMediaStoreGalleryActivity>(screen, galleryIntent)
        val picker = shadowOf(gallery).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.action)
        val picked = mediaStorePicture("p41.jpg")
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, picked) })
        assertTrue(gallery.isFinishing)
        shadowOf(screen).receiveResult(galleryIntent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)

        awaitToast("已添加 1 张照片")
        await("import") { roll(roll.id).photoCount == 1 }
        val photo = photosOf(roll.id).single()
        assertEquals("copy:$picked", photo.assetIdentifier)
        assertTrue(File(photo.url).readBytes().contentEquals(jpeg()))
        assertEquals(64, photo.fingerprintWidth)
        await("grid") { screen.photoGridAdapter.photos.map { it.id } == listOf(photo.id) }
    }

    // J6 rules, on the results the roll screen takes: repeats are skipped (within a batch and against the roll),
    // the TIFF channel refuses a JPEG.
    @Test
    fun importSkipsDuplicatesAndIncompatibleFiles() {
        val roll = newRoll()
        val screen = openRoll(roll.id)
        val uri = mediaStorePicture("p42.jpg")
        fun import(extra: String, uris: List<Uri>, channel: String? = null) {
            val data = Intent().putParcelableArrayListExtra("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_$extra", ArrayList(uris))
            channel?.let { data.putExtra("com.selrotec.extra.NATIVE_MEDIA_STORE_GALLERY_CHANNEL", it) }
            ShadowToast.reset()
            shadowOf(screen).receiveResult(openImport(screen), Activity.RESULT_OK, data)
        }
        import("URIS", listOf(uri, uri), "GALLERY_OR_DEFAULT")
        awaitToast("已添加 1 张照片，1 张已存在")
        import("URIS", listOf(uri), "GALLERY_OR_DEFAULT")
        awaitToast("1张照片已存在")
        import("TIFF_URIS", listOf(mediaStorePicture("p43.jpg")))
        awaitToast("没有添加照片（1 个与所选文件入口格式不符）")
        assertEquals(1, roll(roll.id).photoCount)
    }

    // J7: the roll's grid shows its photos; a tap on one opens the photo's detail screen on that photo.
    @Test
    fun gridShowsPhotosAndOpensDetail() {
        val photos = listOf(localPhoto("a.jpg"), localPhoto("b.jpg"))
        val roll = newRoll(photos)
        val screen = openRoll(roll.id)
        await("grid") { screen.photoGridAdapter.itemCount == 2 }
        val shown = screen.photoGridAdapter.photos[0]
        assertEquals(photos.map { it.id }.toSet(), screen.photoGridAdapter.photos.map { it.id }.toSet())

        val detail = openDetail(screen, shown)
        assertEquals("1 / 2", detail.titleView.text.toString())
        assertTrue(detail.infoView.text.startsWith(shown.fileName))

        // A turn in the detail screen (a quarter to the left) is saved and shows in the grid still open beneath it.
        click(detail, "旋转")
        awaitTicking("rotated in the grid") { screen.photoGridAdapter.photos.single { it.id == shown.id }.rotation == 270 }
        assertEquals(270, photosOf(roll.id).single { it.id == shown.id }.rotation)

        // After a swipe, the way back (SharedElementMapper 0) leads to the cell of the photo now shown.
        detail.pager.currentItem = 1
        assertEquals("2 / 2", detail.titleView.text.toString())
        assertEquals(detail.photos[1].id, PhotoCache.currentKey)
    }

    // J7 detail info: the detail's 信息 sheet sets a photo's shooting date (now, when it has none) and clears it with the
    // row's 清除, takes a place from the location sheet (the AMap stand-in), and saves the typed note when it closes.
    @Test
    fun detailInfoSheetEditsShootingDatePlaceAndNote() {
        val photo = localPhoto("info.jpg")
        val roll = newRoll(listOf(photo))
        val detail = openDetail(openRoll(roll.id), photo)
        click(detail, "信息")
        pickInSheet(detail, "拍摄时间")
        await("date set") { photosOf(roll.id).single().shootingDate != null }
        assertTrue(System.currentTimeMillis() - photosOf(roll.id).single().shootingDate!!.time < 60_000)
        pickInSheet(detail, "清除") // the date's; the place has none to clear
        await("date cleared") { photosOf(roll.id).single().shootingDate == null }

        AMapServer().start().use { amap ->
            pointHostsAt(AMapServer.HOSTS, amap.origin)
            pickInSheet(detail, "拍摄地点")
            composeFrame()
            val place = windowViews().flatMap { views(it) }.filterIsInstance<LocationPickerView>().single()
            place.searchInput.setText("Eiffel")
            val rows = { composeFrame(); texts(place.recyclerView).drop(1) }
            await("search") { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); !place.searching && rows().isNotEmpty() }
            click(place, rows().first { it.startsWith("Eiffel Tower") })
            awaitToast("位置已更新")
        }
        await("place") { photosOf(roll.id).single().shootingLocation?.name == "Eiffel Tower" }
        val sheet = detail.window.decorView.findViewWithTag<View>("selrotec_sheet_overlay")
        assertTrue("Eiffel Tower" in texts(sheet))
        views(sheet).filterIsInstance<EditText>().single().setText("  shot at dusk ")
        detail.onBackPressedDispatcher.onBackPressed()
        await("note") { photosOf(roll.id).single().shootingNotes == "shot at dusk" }
        assertTrue(detail.infoView.text.contains("Eiffel Tower") && detail.infoView.text.contains("shot at dusk"))
    }

    // J7 note with home open: roll locks are one per roll for the app, so a note saved while home's cover back-fill
    // holds the roll (read, then written with its cover) waits for it and is not written over.
    @Test
    fun detailNoteSurvivesHomesCoverWriteOfTheRoll() {
        val photo = localPhoto("cover.jpg")
        val roll = newRoll(listOf(photo))
        val home = launchHome()
        val detail = openDetail(openRoll(roll.id), photo)
        click(detail, "信息")
        views(detail.window.decorView.findViewWithTag<View>("selrotec_sheet_overlay")).filterIsInstance<EditText>().single().setText("雨后的田野")
        val lock = home.viewModel.getLock(roll.id)
        runBlocking { lock.lock() } // home's back-fill, as in enqueueCoverUpdate
        val read = storedRoll(roll.id)!!
        detail.onBackPressedDispatcher.onBackPressed()
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        io { app.filmRepository.updateFilmRoll(read.copy(coverUrl = photo.url)) }
        lock.unlock()
        await("note") { photosOf(roll.id).single().shootingNotes == "雨后的田野" }
        assertEquals(photo.url, roll(roll.id).coverUrl)
    }

    // J7 原图: a cloud photo's original comes through the backend's download-url; the info sheet's quality chip then says so.
    // While the original is not on the server yet, 原图 is offered again, and the next tap asks again.
    @Test
    fun detailFetchesCloudPhotoOriginal() {
        val userId = signIn(backend.server)
        val key = "u/$userId/o/c1.jpg"
        val photo = Photo(id = "c1", url = "", fileName = "c1.jpg", assetIdentifier = "cloud:$key", cloudKey = key, cloudStatus = "cloud_only")
        val detail = openDetail(openRoll(newRoll(listOf(photo)).id), photo)
        val sheetTexts = { texts(detail.window.decorView.findViewWithTag<View>("selrotec_sheet_overlay")) }
        click(detail, "信息")
        assertTrue("大图：预览画质" in sheetTexts())
        val notesTitle = views(detail.window.decorView).filterIsInstance<TextView>().single { it.text.toString() == "备注" }
        val sheetColor = ((notesTitle.parent as View).background as GradientDrawable).color!!.defaultColor
        assertTrue(ColorUtils.calculateContrast(notesTitle.currentTextColor, sheetColor) >= 4.5)
        detail.onBackPressedDispatcher.onBackPressed()

        click(detail, "原图")
        await("original refused") { "c1" !in detail.requestedOriginalIds }
        assertTrue(detail.originalButton.isShown)
        assertEquals("原图", detail.originalButton.text.toString())
        backend.server.sync.blobs[key] = CloudSync.Blob(jpeg(), "image/jpeg", userId) // uploaded by another device
        click(detail, "原图")
        await("original") { detail.loadedOriginals["c1"] != null }
        assertArrayEquals(jpeg(), File(URI(detail.loadedOriginals["c1"]!!)).readBytes())
        assertFalse(detail.originalButton.isShown)
        click(detail, "信息")
        assertTrue("大图：原图画质" in sheetTexts())
    }

    // J8: a long press on a photo offers saving it into the album (Pictures/Selrotec) and sharing a FileProvider uri.
    @Test
    fun savesPhotoToAlbumAndSharesIt() {
        val photo = localPhoto("save.jpg")
        val roll = newRoll(listOf(photo))
        val screen = openRoll(roll.id)
        screen.cell(photo.id).longPress()
        click(screen, "保存到相册")
        awaitToast("已保存到相册")
        val insert = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("save.jpg", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Pictures/Selrotec", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        screen.cell(photo.id).longPress()
        click(screen, "分享")
        await("chooser") { shadowOf(screen).peekNextStartedActivity() != null }
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.selrotec.fileprovider", stream.authority)
        assertTrue(app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.contentEquals(jpeg()))
    }

    // J9: the grid's long press deletes one photo of a local roll; the selection bar's 删除 deletes the selected
    // ones and their files, and leaves selection. Deleting from a cloud roll's photo detail keeps a tombstone and
    // queues the roll for push.
    @Test
    fun deletesPhotosLocallyAndTombstonesOnCloudRolls() {
        val (kept, gone, picked) = listOf(localPhoto("kept.jpg"), localPhoto("gone.jpg"), localPhoto("picked.jpg"))
        val local = newRoll(listOf(kept, gone, picked))
        val screen = openRoll(local.id)
        screen.cell(gone.id).longPress()
        click(screen, "删除照片")
        pressDialogButton("删除")
        await("long-press delete") { roll(local.id).photoCount == 2 }

        screen.pickMenu("选择照片")
        screen.cell(picked.id).tap()
        click(screen, "删除")
        pressDialogButton("删除")
        await("batch delete") { roll(local.id).photoCount == 1 }
        assertEquals(listOf(kept.id), photosOf(local.id).map { it.id })
        assertFalse(File(picked.url).exists())
        assertTrue(File(kept.url).exists())
        await("grid") { screen.photoGridAdapter.photos.map { it.id } == listOf(kept.id) }
        assertFalse(screen.selectionBar.isShown)

        val cloud = newRoll(listOf(kept, gone), cloud = true)
        val detail = openDetail(openRoll(cloud.id), gone)
        click(detail, "删除")
        pressDialogButton("删除")
        await("cloud delete") { roll(cloud.id).photoCount == 1 }
        assertNotNull(photosOf(cloud.id).single { it.id == gone.id }.deletedAt)
        assertEquals("PENDING_PUSH", roll(cloud.id).syncStatus)
    }

    /** Selects [photos] on the roll screen and picks [action] in the selection bar's 更多 menu. */
    private fun NativeFilmRollDetailActivity.moreOnSelected(photos: List<Photo>, action: String) {
        pickMenu("选择照片")
        photos.forEach { cell(it.id).tap() }
        click(this, "更多")
        val list = windowViews().flatMap { views(it) }.filterIsInstance<ListView>().last()
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == action }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        ShadowLooper.idleMainLooper()
    }

    // J7 batch info: 更多's 修改拍摄日期 and 修改拍摄地点 open their sheets; the day picked in the date picker and the
    // place found in the location picker go to the selected photos only.
    @Test
    fun setsShootingDateAndPlaceOfSelectedPhotos() {
        val photos = localPhotos(3)
        val roll = newRoll(photos)
        val screen = openRoll(roll.id)
        screen.moreOnSelected(photos.take(2), "修改拍摄日期")
        pickInSheet(screen, "拍摄时间")
        val picker = screen.supportFragmentManager.findFragmentByTag("selrotecDatePicker") as MaterialDatePicker<*>
        val pickerRoot = picker.dialog!!.window!!.decorView
        val month = views(pickerRoot).filterIsInstance<GridView>().first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) == picker.selection } }
        val first = (0 until month.adapter.count).first { month.adapter.getItem(it) is Long }
        month.performItemClick(month.adapter.getView(first, null, month), first, month.adapter.getItemId(first))
        click(pickerRoot, "OK")
        pickInSheet(screen, "保存")
        val today = Calendar.getInstance()
        await("dates") { photosOf(roll.id).count { it.shootingDate != null } == 2 }
        for (photo in photosOf(roll.id).take(2)) {
            val day = Calendar.getInstance().apply { time = photo.shootingDate!! }
            assertEquals(listOf(today[Calendar.YEAR], today[Calendar.MONTH], 1), listOf(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH]))
        }
        assertFalse(screen.selectionBar.isShown)

        AMapServer().start().use { amap ->
            pointHostsAt(AMapServer.HOSTS, amap.origin)
            screen.moreOnSelected(photos.drop(2), "修改拍摄地点")
            pickInSheet(screen, "拍摄地点")
            composeFrame() // the picker's view shows once Compose lays it out
            val place = views(screen.window.decorView).filterIsInstance<LocationPickerView>().single()
            place.searchInput.setText("Eiffel")
            val rows = { composeFrame(); texts(place.recyclerView).drop(1) }
            await("search") { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); !place.searching && rows().isNotEmpty() }
            click(place, rows().first { it.startsWith("Eiffel Tower") })
            pickInSheet(screen, "保存")
            await("place") { photosOf(roll.id)[2].shootingLocation != null }
        }
        assertEquals("Eiffel Tower", photosOf(roll.id)[2].shootingLocation!!.name)
        assertEquals(listOf(null, null), photosOf(roll.id).take(2).map { it.shootingLocation })
    }

    // J44 on the roll screen: the place picker's 使用当前位置 asks for the location permission through 去授权, and takes the
    // user's answer once: denied, it asks no more; allowed, it locates and shows the device's fix as the current place,
    // named after the place it is at, which a tap gives the photo.
    @Test
    fun placePickerLocatesOnceThePermissionIsGranted() {
        val photos = localPhotos(1)
        val roll = newRoll(photos)
        val screen = openRoll(roll.id)
        screen.moreOnSelected(photos, "修改拍摄地点")
        pickInSheet(screen, "拍摄地点")
        composeFrame()
        val place = views(screen.window.decorView).filterIsInstance<LocationPickerView>().single()
        // The system's permission screen hands the user's answer back to the roll screen.
        fun answer(granted: Boolean) {
            click(place, "使用当前位置")
            pressDialogButton("去授权")
            val request = shadowOf(screen).nextStartedActivityForResult.intent
            val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            if (granted) shadowOf(app).grantPermissions(*names)
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (granted) 0 else -1 }))
            composeFrame()
            assertNull(shadowOf(screen).nextStartedActivityForResult)
        }
        answer(false)
        assertEquals("使用当前位置", texts(place.recyclerView).first())
        atTheBund()
        answer(true)
        await("current place") { composeFrame(); texts(place.recyclerView).first() == "当前位置：外滩" }
        click(place, "当前位置：外滩")
        pickInSheet(screen, "保存")
        await("place") { photosOf(roll.id).single().shootingLocation?.name == "外滩" }
    }

    // J10: the roll screen's batch write, on a selected album TIFF, leaves the TIFF alone and says so.
    @Test
    fun batchExifWriteSkipsTiff() {
        val tiffBytes = byteArrayOf(0x49, 0x49, 0x2A, 0)
        val tiff = mediaStorePicture("scan.tif", tiffBytes, "image/tiff")
        val photo = Photo(id = UUID.randomUUID().toString(), url = tiff.toString(), fileName = "scan.tif", assetIdentifier = tiff.toString(), importSource = "local")
        val screen = openRoll(newRoll(listOf(photo)).id)
        screen.pickMenu("选择照片")
        screen.cell(photo.id).tap()
        assertEquals("已选择 1 张照片", screen.selectionCountView.text.toString())
        click(screen, "写入EXIF")
        pressDialogButton("执行")
        awaitToast("已写入 0 张，跳过 1 张，1 张格式不支持写入")
        assertTrue(app.contentResolver.openInputStream(tiff)!!.use { it.readBytes() }.contentEquals(tiffBytes))
    }

    // J10 writer: the roll's camera and shooting date go into a JPEG and read back. The batch reaches album files
    // through file descriptors, which Robolectric can't duplicate, so this calls the writer's file route.
    @Test
    fun writesRollExifIntoJpeg() {
        val file = File(app.cacheDir, "exif.jpg").apply { writeBytes(jpeg()) }
        val (make, model) = ExifWriter.resolveBrandAndModel(null, "Nikon FM2", null)
        ExifWriter.writeExifToFile(file.path, "2023:11:14 22:13:20", null, 90, true, make, model)
        val exif = ExifInterface(file.path)
        assertEquals("Nikon FM2", exif.getAttribute(ExifInterface.TAG_MODEL))
        assertEquals("2023:11:14 22:13:20", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))
        assertEquals(90, exif.rotationDegrees)
    }
}
