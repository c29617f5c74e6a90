package unnamed

import com.selrotec.NativePhotoDetailActivity

/** A handle on the photo viewer for the parts it hands its screen to. */
class PhotoDetailDelegate(val activity: NativePhotoDetailActivity)
