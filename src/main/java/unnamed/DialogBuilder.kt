package unnamed

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * An alert dialog in the app's style whose message and dismiss listener are set through [params].
 * A button listener may be a DialogInterface.OnClickListener or a plain function, which is called
 * when the button is pressed; null just closes the dialog. [kind] 0 is the app's standard style.
 */
class DialogBuilder(private val context: Context, private val kind: Int) {

    /** The parts applied when the dialog is built. */
    class Params {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var onDismissListener: DialogInterface.OnDismissListener? = null
        var positive: Pair<CharSequence, Any?>? = null
        var negative: Pair<CharSequence, Any?>? = null
    }

    val params = Params()

    fun setTitle(title: CharSequence?): DialogBuilder = apply { params.title = title }

    fun setPositiveButton(text: CharSequence, listener: Any?): DialogBuilder = apply { params.positive = text to listener }

    fun setNegativeButton(text: CharSequence, listener: Any?): DialogBuilder = apply { params.negative = text to listener }

    fun create(): AlertDialog {
        val builder = AlertDialogs.createSelrotecAlertDialog(context)
        params.title?.let { builder.setTitle(it) }
        params.message?.let { builder.setMessage(it) }
        params.positive?.let { (text, listener) -> builder.setPositiveButton(text, asClickListener(listener)) }
        params.negative?.let { (text, listener) -> builder.setNegativeButton(text, asClickListener(listener)) }
        params.onDismissListener?.let { builder.setOnDismissListener(it) }
        return builder.create()
    }

    fun show(): AlertDialog = create().also { it.show() }

    private fun asClickListener(listener: Any?): DialogInterface.OnClickListener? = when (listener) {
        null -> null
        is DialogInterface.OnClickListener -> listener
        is Function0<*> -> DialogInterface.OnClickListener { _, _ -> listener() }
        else -> throw IllegalArgumentException("Unsupported dialog button listener: ${listener.javaClass.name}")
    }
}
