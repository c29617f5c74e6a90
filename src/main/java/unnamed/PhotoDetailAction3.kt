/*
 * A zero-argument callback for the photo detail screen, with a mode byte fixed by the public
 * constructor that ran. Both public constructors take the same four values, and only their order
 * selects the mode. The photo lives in a shared ObjectRef, so a value written here is seen by
 * every other lambda that holds the same ref.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import kotlin.jvm.internal.Ref

/**
 * Callbacks of the native photo detail screen.
 *  - mode 0 : stores a copy of the current photo with its shooting location cleared, hands it to
 *    onPhotoUpdated and then to the activity's navigateAfterEdit.
 *  - mode 1 : opens the shooting-location dialog unless one was already created.
 */
class PhotoDetailAction3 private constructor(
    private val arity: Byte,
    private val activity: NativePhotoDetailActivity,
    private val photoRef: Ref.ObjectRef<Any?>,
    private val dataRef: Ref.ObjectRef<Any?>,
    private val extraRef: Ref.ObjectRef<Any?>
) : Function0<Any?> {
    /**
     * @param photoRef Holds the current photo.
     * @param activity The host activity.
     */
    constructor(photoRef: Ref.ObjectRef<Any?>, activity: NativePhotoDetailActivity, dataRef: Ref.ObjectRef<Any?>, extraRef: Ref.ObjectRef<Any?>) : this(0, activity, photoRef, dataRef, extraRef)

    /**
     * @param activity The host activity.
     * @param photoRef Holds the current photo.
     */
    constructor(activity: NativePhotoDetailActivity, photoRef: Ref.ObjectRef<Any?>, dataRef: Ref.ObjectRef<Any?>, extraRef: Ref.ObjectRef<Any?>) : this(1, activity, photoRef, dataRef, extraRef)

    override fun invoke(): Any? {
        when (this.arity) {
            0.toByte() -> {
                // The cast throws if the ref holds null or something other than a Photo.
                val currentPhoto = this.photoRef.element as Photo
                val updated = currentPhoto.copy(shootingLocation = null)
                // The cleared copy goes back into the shared ref before navigateAfterEdit runs, so
                // navigation reads the edited photo rather than the old one.
                this.photoRef.element = updated
                this.activity.onPhotoUpdated(updated)
                NativePhotoDetailActivity.navigateAfterEdit(this.activity, this.photoRef, this.dataRef, this.extraRef)
            }

            else -> {
                val shootingLocation = (this.photoRef.element as Photo).shootingLocation
                // The selection callback gets the same refs, so whatever it writes lands in the
                // same photo holder.
                val onSelect = SwitchLambda(this.photoRef, this.activity, this.dataRef, this.extraRef, 11.toByte())
                // The activity field is the only guard against a second sheet, and it is set at
                // the end of this block.
                if (this.activity.photoLocationSheet == null) {
                    val sheetView = ComposeView(this.activity)
                    // The composition is disposed when the view leaves the window, which happens
                    // when the dialog goes away.
                    sheetView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                    @Suppress("UNCHECKED_CAST")
                    sheetView.setContent(
                        composableLambdaInstance(-1122164638, true, LocationSheetContent(this.activity, shootingLocation, onSelect, 0.toByte()))
                            as @Composable () -> Unit
                    )
                    val sheetDialog = ComponentDialog(this.activity, 0)
                    // The value 1 is Window.FEATURE_NO_TITLE, so the dialog shows no title bar
                    // above the composed content.
                    sheetDialog.requestWindowFeature(1)
                    sheetDialog.setContentView(sheetView)
                    sheetDialog.setOnDismissListener(DialogDismissListener(4, this.activity))
                    // A ColorDrawable with color 0 is fully transparent, so only the composed
                    // sheet is visible.
                    sheetDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(0))
                    sheetDialog.show()
                    // The value -1 is MATCH_PARENT for both width and height, and it is applied
                    // after show() so the dialog window fills the screen.
                    sheetDialog.getWindow()?.setLayout(-1, -1)
                    this.activity.photoLocationSheet = sheetDialog
                }
            }
        }
        return Unit
    }
}
