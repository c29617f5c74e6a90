/*
 * Plays a raw sound resource once and frees the player when playback ends.
 */
package unnamed

import android.content.Context
import android.media.MediaPlayer

/** Plays the short interface sounds kept in res/raw. */
object CloudSyncState {
    @JvmStatic
    fun play(resId: Int, context: Context) {
        // A null player (create failed) plays nothing.
        val player = MediaPlayer.create(context, resId) ?: return
        player.setOnCompletionListener { it.release() }
        player.start()
    }

    @JvmStatic
    fun playRawSound(resId: Int, context: Context) = play(resId, context)
}
