package unnamed

import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo

/** The sheet of a photo that matched the viewer's criteria (kind 17): its name, and a cancel button that closes the sheet. */
class CancelCallback(private val activity: NativePhotoDetailActivity, private val photo: Photo, private val kind: Byte) : (SheetBuilder) -> Unit {
    override fun invoke(builder: SheetBuilder) {
        SheetBuilder.addHeader(builder, photo.fileName)
        SheetBuilder.addCenteredButton(builder, "取消", { activity.activeSheet?.runIfEnabled() }, 2)
    }
}
