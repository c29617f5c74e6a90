package unnamed

import androidx.activity.result.ActivityResultCallback

/** An activity result handler that takes whatever result its contract gives. */
fun interface ResultCallback : ActivityResultCallback<Any?> {
    fun onResult(result: Any?)

    override fun onActivityResult(result: Any?) = onResult(result)
}
