/*
 * Wraps platform calls that exist only from API 28 (async handlers, the process name) or API 23
 * (an icon's type, resource id, resource package and uri) in static methods. Each one carries its
 * level, so callers must check the device's SDK version before calling it.
 */
package unnamed

import android.app.Application
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi

/** Platform calls of newer API levels, kept apart so older releases never load them. */
object HandlerFactory {
    @RequiresApi(28)
    @JvmStatic
    fun createAsync(looper: Looper): Handler = Handler.createAsync(looper)

    @RequiresApi(28)
    @JvmStatic
    fun getProcessName(): String = Application.getProcessName()

    @RequiresApi(23)
    @JvmStatic
    fun getType(icon: Icon): Int = icon.type

    @RequiresApi(23)
    @JvmStatic
    fun getResId(icon: Icon): Int = icon.resId

    @RequiresApi(23)
    @JvmStatic
    fun getResPackage(icon: Icon): String? = icon.resPackage

    @RequiresApi(23)
    @JvmStatic
    fun getUri(icon: Icon): Uri? = icon.uri
}
