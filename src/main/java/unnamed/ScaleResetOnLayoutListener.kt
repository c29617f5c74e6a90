package unnamed

class ScaleResetOnLayoutListener(val view: RotatableImageView2, val owner: PhotoViewHolder3, val expectedTag: String?) : android.view.ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregistering first makes the reset run at most once, on the next layout pass after
        // registration.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
        // Reset the scale only while the owner still refers to the same key
        if ((owner.boundPhotoId == expectedTag)) {
            view.setScaleX(1.0F)
            view.setScaleY(1.0F)
        }
    }
}
