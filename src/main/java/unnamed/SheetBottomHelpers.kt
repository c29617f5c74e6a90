package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.jvm.internal.Ref

/** When a bottom sheet is gone: the handle stops dismissing, then the caller hears of it. */
class SheetClosedAction(val sheet: DeferredViewAction, val onHidden: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        sheet.enabled = false
        onHidden?.invoke()
    }
}

/** Back closes the open bottom sheet instead of the screen: the first commit's [BackPressCallback]. */
typealias SheetBackCallback = BackPressCallback

/**
 * Dismisses a bottom sheet once: removes its back handler and overlay, hides the keyboard, and
 * reports the sheet closed. The (sheet, kind) form dismisses an already shown sheet by its handle.
 */
class SheetDismissAction : () -> Unit {
    private val dismissed: Ref.BooleanRef?
    private val backCallback: OnBackPressedCallback?
    private val overlay: FrameLayout?
    private val onClosed: (() -> Unit)?
    private val activity: ComponentActivity?
    private val insetsController: WindowInsetsControllerCompat?
    private val sheet: DeferredViewAction?

    constructor(
        dismissed: Ref.BooleanRef,
        backCallback: OnBackPressedCallback,
        overlay: FrameLayout,
        onClosed: () -> Unit,
        activity: ComponentActivity,
        insetsController: WindowInsetsControllerCompat,
    ) {
        this.dismissed = dismissed
        this.backCallback = backCallback
        this.overlay = overlay
        this.onClosed = onClosed
        this.activity = activity
        this.insetsController = insetsController
        this.sheet = null
    }

    constructor(sheet: DeferredViewAction, kind: Byte) {
        this.dismissed = null
        this.backCallback = null
        this.overlay = null
        this.onClosed = null
        this.activity = null
        this.insetsController = null
        this.sheet = sheet
    }

    override fun invoke() {
        if (sheet != null) {
            sheet.runIfEnabled()
            return
        }
        val flag = dismissed ?: return
        if (flag.element) return
        flag.element = true
        backCallback?.remove()
        insetsController?.hide(WindowInsetsCompat.Type.ime())
        (overlay?.parent as? ViewGroup)?.removeView(overlay)
        onClosed?.invoke()
    }
}

/** A tap on the sheet's background closes the keyboard. */
class SheetClickListener(val activity: ComponentActivity, val insetsController: WindowInsetsControllerCompat) : View.OnClickListener {
    override fun onClick(view: View) {
        insetsController.hide(WindowInsetsCompat.Type.ime())
    }
}

/** Keeps the sheet's content above the navigation bar and keyboard. */
class SheetInsetsListener(val basePaddingBottom: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.ime()).bottom
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, basePaddingBottom + bottom)
        return insets
    }
}

/** A sheet dragged down out of sight is dismissed. */
class SheetHiddenCallback(val dismissAction: Ref.ObjectRef<() -> Unit>) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) dismissAction.element()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
}

/** Once measured, the sheet fits below the status bar, then slides up from the bottom edge. */
typealias SheetShowRunnable = SheetSlideRunnable

/** Scrolls the sheet's form to a fraction of its height once laid out. */
class SheetScrollRunnable(val activity: ComponentActivity, val fraction: Float, val builder: DetailFormBuilder) : Runnable {
    override fun run() {
        val content = builder.root
        val scroller = content.parent as? androidx.core.widget.NestedScrollView ?: return
        scroller.scrollTo(0, (content.height * fraction).toInt())
    }
}
