/*
 * Handles taps on the pending order detail screen, branching on the action byte given at
 * construction. Action 0 picks the first roll of the first model group and opens a full-screen
 * dialog. The dialog shows a spinner while a receipt bitmap renders off the main thread. It then
 * shows the image and enables saving it to the gallery. Actions 1, 4 and 5 open the service QR
 * dialog, 2 and 3 flip a section's collapsed flag and redraw, and any other value opens the
 * cancel-order dialog. The rendered bitmap is held in one shared reference used by the render
 * step, the save button and the dismiss listener.
 */
package unnamed

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativePendingOrderDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PendingOrderClickListener(
    val activity: NativePendingOrderDetailActivity,
    val action: Byte
) : View.OnClickListener {
    override fun onClick(v: View) {
        val act = activity
        val a = action
        when(a) {
            0.toByte() -> {
                val rollsByModel = act.groupRollsByModel()
                // Nothing opens when there are no groups or the first group is empty; only the
                // first roll of the first group is rendered.
                val tempRoll = rollsByModel.firstOrNull()?.firstOrNull() ?: return
                val dialog = Dialog(act)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                ThemeColors.colors(act)
                
                // A mutable holder, so the bitmap assigned later inside the coroutine is visible
                // to the save click handler and to the dismiss listener registered before
                // rendering starts.
                val receiptBitmap = Ref.ObjectRef<Bitmap?>()
                
                val ivDialog = ImageView(act).apply {
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    contentDescription = "冲扫单据"
                }
                val pbDialog = ProgressBar(act).apply {
                    layoutParams = FrameLayout.LayoutParams(act.dpToPx(32), act.dpToPx(32), Gravity.CENTER)
                    isIndeterminate = true
                    indeterminateTintList = ColorStateList.valueOf(Color.parseColor("#8E8E93"))
                }
                val tvSave = TextView(act).apply {
                    act.fontProvider.setStyledText(this, "保存到相册", FontWeight.Medium)
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    setTextColor(Color.BLACK)
                    gravity = Gravity.CENTER
                    minHeight = act.dpToPx(48)
                }
                // The ScrollView lets a receipt taller than the box scroll, while the progress bar
                // sits centred on top of it in the same FrameLayout until it is hidden.
                val dialogContent = android.widget.FrameLayout(act).apply {
                    clipToOutline = true
                    outlineProvider = CircleOutlineProvider(act, 7.toByte())
                    background = act.createRoundedDrawable(Color.WHITE, 16)
                    minimumHeight = act.dpToPx(300)
                    addView(android.widget.ScrollView(act).apply {
                        isVerticalScrollBarEnabled = false
                        addView(ivDialog)
                    })
                    addView(pbDialog)
                }
                val dialogBox = LinearLayout(act).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(act.dpToPx(28), 0, act.dpToPx(28), 0)
                    gravity = Gravity.CENTER
                    addView(dialogContent, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    
                    val btnRow = LinearLayout(act).apply {
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = act.dpToPx(12)
                        }
                        
                        val tvClose = TextView(act).apply {
                            act.fontProvider.setStyledText(this, "关闭", FontWeight.Medium)
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                            setTextColor(Color.BLACK)
                            gravity = Gravity.CENTER
                            act.applyButtonState(this, true)
                            setOnClickListener {
                                dialog.dismiss()
                            }
                        }
                        addView(tvClose, LinearLayout.LayoutParams(
                            0,
                            act.dpToPx(48),
                            1f
                        ))
                        
                        addView(tvSave, LinearLayout.LayoutParams(
                            0, 
                            act.dpToPx(48), 
                            1f
                        ).apply { leftMargin = act.dpToPx(12) })
                    }
                    addView(btnRow)
                }
                // Taps on the dimmed area around the box close the dialog.
                val dialogRoot = android.widget.FrameLayout(act).apply {
                    setBackgroundColor(Color.parseColor("#80000000"))
                    addView(dialogBox)
                    setOnClickListener { dialog.dismiss() }
                }
                // Clickable without a listener so taps inside the box don't reach the dismissing root
                dialogBox.setOnClickListener(null)
                dialogBox.isClickable = true
                
                dialog.setContentView(dialogRoot)
                dialog.window?.apply {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                // Recycles whatever bitmap the holder has when the dialog closes, whichever button
                // or outside tap closed it.
                dialog.setOnDismissListener { receiptBitmap.element?.recycle() }
                dialog.show()

                // Saving stays disabled with placeholder text until a bitmap has been produced.
                act.applyButtonState(tvSave, false)
                tvSave.text = "生成完成后可保存"

                // Render height cap is the display height in pixels less the pixel size of 120 dp,
                // keeping the receipt within the screen above the button row.
                val maxRenderHeightPx = act.resources.displayMetrics.heightPixels - act.dpToPx(120)

                // Null when the roll has no modelId or no item in act.items carries that id.
                val currentModel = tempRoll.modelId?.let { id -> act.items.find { it.id == id } }
                val labId = tempRoll.labId
                // An unknown or missing labId falls back to act.currentLab, so the lab is null
                // only when act.currentLab is null.
                val currentLab = if (labId != null) {
                    act.labs.find { it.id == labId } ?: act.currentLab
                } else {
                    act.currentLab
                }
                
                // With the roll's film and lab known, the receipt renders through saveReceiptCoroutine.
                if (currentModel != null && currentLab != null) act.lifecycleScope.launch {
                    saveReceiptCoroutine(dialog, act, receiptBitmap, ivDialog, pbDialog, tvSave, tempRoll, currentModel, currentLab, 0)
                } else act.lifecycleScope.async {
                    // Rendering runs on the Default dispatcher; any exception from generateBitmap
                    // becomes a null bitmap through runCatching, and a null model skips rendering
                    // entirely.
                    val bitmap = withContext(Dispatchers.Default) {
                        if (currentModel != null) {
                            runCatching { com.selrotec.utils.ReceiptPainter.generateBitmap(
                                context = act,
                                roll = tempRoll,
                                model = currentModel,
                                lab = currentLab,
                                maxRenderHeightPx = maxRenderHeightPx
                            ) }.getOrNull()
                        } else null
                    }
                    
                    // The user may have closed the dialog while rendering ran; the views are only
                    // updated if it is still showing, otherwise the new bitmap is recycled here
                    // because the dismiss listener already ran with an empty holder.
                    if (dialog.isShowing) {
                        // With a null bitmap the spinner still hides and saving is enabled, but
                        // the save handler then has nothing to pass on.
                        receiptBitmap.element = bitmap
                        pbDialog.visibility = View.GONE
                        ivDialog.setImageBitmap(receiptBitmap.element)
                        act.applyButtonState(tvSave, true)
                        tvSave.text = "保存到相册"
                        // Saving closes the dialog and hands the held bitmap to act.saveToGallery.
                        tvSave.setOnClickListener {
                            dialog.dismiss()
                            receiptBitmap.element?.let { act.saveToGallery(it) }
                        }
                    } else {
                        bitmap?.recycle()
                    }
                }
            }
            // Actions 1, 4 and 5 share the same QR dialog.
            1.toByte() -> {     act.showServiceQrDialog()
            }
            // Each tap flips the flag, so two taps restore the original state; renderContent
            // redraws from the new value.
            2.toByte() -> {             act.isInitializedCollapsed = !act.isInitializedCollapsed
                    act.renderContent()
            }
            // Same toggle as action 2, applied to the pending section's flag.
            3.toByte() -> {             act.isPendingCollapsed = !act.isPendingCollapsed
                    act.renderContent()
            }
            4.toByte() -> {     act.showServiceQrDialog()
            }
            5.toByte() -> {     act.showServiceQrDialog()
            }
            else -> {     act.showCancelOrderDialog()
            }
        }
    }
}
