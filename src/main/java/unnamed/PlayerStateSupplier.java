/*
 * Supplies a value chosen by kind from two stored objects, and each kind casts them to the player
 * types it expects. Kind 0 passes a ValueHolder2 and a Consumer to
 * ProgressiveMediaSource.Factory.b and returns the result. The other kinds pair a SimpleBasePlayer
 * state, or a player and its state, with one setting such as a surface, metadata, audio
 * attributes, playback parameters or track selection.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.Size;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/**
 * 按类型码转发到播放器相关静态方法的值提供者
 */
public final class PlayerStateSupplier implements ValueHolder2 {

	/** 状态类型分支码 */
	public final byte kind;

	/** 第一个参数（状态或提供者） */
	public final Object first;

	/** 第二个参数 */
	public final Object second;

	/**
	 * The objects are cast only inside get, so a value of the wrong type for the kind fails with
	 * ClassCastException when get runs, not here.
	 */
	public PlayerStateSupplier(Object first, Object second, byte kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object get() {
		Object state = first;
		Object snapshot = second;
		byte type = kind;
		// kind is a byte, so any value outside 0 to 7, negative ones included, takes the default
		// branch, which pairs a state with TrackSelectionParameters.
		switch(type) {
			case 0: {
				ValueHolder2 stateHolder = (ValueHolder2)state;
				Consumer retiringSet = (Consumer)snapshot;
				// Nothing is cached: each call to get invokes the factory again with the same two
				// objects.
				return ProgressiveMediaSource.Factory.b(stateHolder, retiringSet);
			}
			case 1: {
				SimpleBasePlayer.State playerState = (SimpleBasePlayer.State)state;
				Size size = (Size)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.i0");
			}
			case 2: {
				SimpleBasePlayer.State playerState = (SimpleBasePlayer.State)state;
				MediaMetadata metadata = (MediaMetadata)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.l");
			}
			case 3: {
				SimpleBasePlayer.State playerState = (SimpleBasePlayer.State)state;
				SurfaceHolder surfaceHolder = (SurfaceHolder)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.Z");
			}
			case 4: {
				SimpleBasePlayer.State playerState = (SimpleBasePlayer.State)state;
				SurfaceView surface = (SurfaceView)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.Y");
			}
			case 5: {
				SimpleBasePlayer.State playerState = (SimpleBasePlayer.State)state;
				AudioAttributes attrs = (AudioAttributes)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.z");
			}
			case 6: {
				SimpleBasePlayer player = (SimpleBasePlayer)state;
				SimpleBasePlayer.State currentState = (SimpleBasePlayer.State)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.Q");
			}
			case 7: {
				SimpleBasePlayer.State playerState = (SimpleBasePlayer.State)state;
				PlaybackParameters params = (PlaybackParameters)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.t");
			}
			default: {
				SimpleBasePlayer.State playerState = (SimpleBasePlayer.State)state;
				TrackSelectionParameters selection = (TrackSelectionParameters)snapshot;
				throw new UnsupportedOperationException("library-internal: SimpleBasePlayer.K");
			}
		}
	}
}
