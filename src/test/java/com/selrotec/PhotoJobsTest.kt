package com.selrotec

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.selrotec.data.model.Photo
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.DeleteBatchAction
import unnamed.ExifWriter
import unnamed.MediaCategory
import unnamed.PhotoShareHelper
import unnamed.saveAlbumPhoto

/** The photo jobs of a roll (J6-J10), each started where the roll screens start it, against the stand-in backend. */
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
    private fun mediaStorePicture(name: String, bytes: ByteArray = jpeg()): Uri {
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg") }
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

    /** Runs [block] where the roll screen runs its jobs (its lifecycle scope, on the main thread) and waits for it. */
    private fun NativeFilmRollDetailActivity.run(block: suspend CoroutineScope.() -> Unit) {
        val job = lifecycleScope.launch(block = block)
        await("job") { job.isCompleted }
    }

    // J6: the roll screen opens the gallery, the gallery returns the picked MediaStore picture, the roll gets a copy.
    @Test
    fun importsPickedDevicePhotoIntoRoll() {
        val roll = newRoll()
        val screen = openRoll(roll.id)
        screen.openGallery()
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(NativeMediaStoreGalleryActivity::class.java.name, started.intent.component!!.className)
        val gallery = Robolectric.buildActivity(NativeMediaStoreGalleryActivity::class.java, started.intent).setup().get()
        val picked = mediaStorePicture("p41.jpg")
        gallery.onMediaPicked(listOf(picked))
        shadowOf(screen).receiveResult(started.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)

        await("import") { roll(roll.id).photoCount == 1 }
        val photo = photosOf(roll.id).single()
        assertEquals("copy:$picked", photo.assetIdentifier)
        assertTrue(File(photo.url).readBytes().contentEquals(jpeg()))
        assertEquals(64, photo.fingerprintWidth)
    }

    // J6 rules: repeats are skipped (within a batch and against the roll), the TIFF channel refuses a JPEG.
    @Test
    fun importSkipsDuplicatesAndIncompatibleFiles() {
        val roll = newRoll()
        val vm = openRoll(roll.id).rollViewModel
        val uri = mediaStorePicture("p42.jpg")
        val counts = mutableListOf<List<Int>>()
        vm.attachMedia(app, roll.id, listOf(uri, uri), MediaCategory.GALLERY_OR_DEFAULT) { a, s, i -> counts.add(listOf(a, s, i)) }
        await("first batch") { counts.size == 1 }
        vm.attachMedia(app, roll.id, listOf(uri), MediaCategory.GALLERY_OR_DEFAULT) { a, s, i -> counts.add(listOf(a, s, i)) }
        await("second batch") { counts.size == 2 }
        vm.attachMedia(app, roll.id, listOf(mediaStorePicture("p43.jpg")), MediaCategory.SAF_TIFF) { a, s, i -> counts.add(listOf(a, s, i)) }
        await("tiff batch") { counts.size == 3 }
        assertEquals(listOf(listOf(1, 1, 0), listOf(0, 1, 0), listOf(0, 0, 1)), counts)
        assertEquals(1, roll(roll.id).photoCount)
    }

    // J7: the roll's grid binds its photos; a tap opens the photo's detail screen on that photo.
    @Test
    fun gridShowsPhotosAndOpensDetail() {
        val photos = listOf(localPhoto("a.jpg"), localPhoto("b.jpg"))
        val roll = newRoll(photos)
        val screen = openRoll(roll.id)
        val adapter = screen.photoGridAdapter
        await("grid") { adapter.itemCount == 2 }
        val holder = adapter.onCreateViewHolder(screen.recyclerView, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        val shown = adapter.photos[0]
        assertEquals(shown.id, holder.boundPhotoId)

        screen.openPhotoDetail(shown, holder.itemView, roll.name, null)
        val intent = shadowOf(screen).nextStartedActivity
        val detail = Robolectric.buildActivity(NativePhotoDetailActivity::class.java, intent).setup().get()
        await("detail") { detail.currentPhoto()?.id == shown.id }
        assertEquals("1 / 2", detail.titleView.text.toString())
    }

    // J8: saving puts the photo into the album under Pictures/Selrotec; sharing hands a FileProvider uri to the chooser.
    @Test
    fun savesPhotoToAlbumAndSharesIt() {
        val photo = localPhoto("save.jpg")
        val roll = newRoll(listOf(photo))
        val screen = openRoll(roll.id)
        var result: Pair<Boolean, Throwable?>? = null
        screen.run { screen.rollViewModel.saveAlbumPhoto(photo, false, null, app, roll.id) { p, e -> result = p to e } }
        assertEquals(false to null, result)
        val insert = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("save.jpg", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Pictures/Selrotec", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        screen.run { PhotoShareHelper.shareImage(screen, photo, "none") }
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.selrotec.fileprovider", stream.authority)
        assertTrue(app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.contentEquals(jpeg()))
    }

    // J9: deleting removes a local roll's photo; a cloud roll keeps a tombstone and is queued for push.
    @Test
    fun deletesPhotosLocallyAndTombstonesOnCloudRolls() {
        val kept = localPhoto("kept.jpg")
        val gone = localPhoto("gone.jpg")
        val local = newRoll(listOf(kept, gone))
        val screen = openRoll(local.id)
        screen.run { DeleteBatchAction(local.id, emptySet(), setOf(gone.id), screen.rollViewModel)(this) }
        assertEquals(listOf(kept.id), photosOf(local.id).map { it.id })
        assertEquals(1, roll(local.id).photoCount)

        val cloud = newRoll(listOf(kept, gone), cloud = true)
        screen.run { DeleteBatchAction(cloud.id, emptySet(), setOf(gone.id), screen.rollViewModel)(this) }
        assertEquals(1, roll(cloud.id).photoCount)
        assertNotNull(photosOf(cloud.id).single { it.id == gone.id }.deletedAt)
        assertEquals("PENDING_PUSH", roll(cloud.id).syncStatus)
    }

    // J10: the roll's camera and shooting date are written into the JPEG (the file route of ExifWriter) and read
    // back; a TIFF is left alone. (Robolectric gives no real descriptor for the batch's content-uri route.)
    @Test
    fun writesRollExifIntoJpegAndSkipsTiff() {
        val file = File(app.cacheDir, "exif.jpg").apply { writeBytes(jpeg()) }
        val (make, model) = ExifWriter.resolveBrandAndModel(null, "Nikon FM2", null)
        ExifWriter.writeExifToFile(file.path, "2023:11:14 22:13:20", null, 90, true, make, model)
        val exif = ExifInterface(file.path)
        assertEquals("Nikon FM2", exif.getAttribute(ExifInterface.TAG_MODEL))
        assertEquals("2023:11:14 22:13:20", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))
        assertEquals(90, exif.rotationDegrees)

        val tiff = File(app.cacheDir, "scan.tif").apply { writeBytes(byteArrayOf(0x49, 0x49, 0x2A, 0)) }
        assertFalse(ExifWriter.writeExifToUri(app, Uri.fromFile(tiff), java.util.Date(), null, null, false, "Nikon", "FM2"))
        assertEquals(4L, tiff.length())
    }
}
