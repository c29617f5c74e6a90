package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Actions that need only a context; kind 5 writes to support. */
class ContextActionLambda(private val context: Context, private val kind: Byte) : () -> Unit {
    override fun invoke() {
        if (kind.toInt() != 5) return
        try {
            context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // No mail app: nothing to open.
        }
    }
}
