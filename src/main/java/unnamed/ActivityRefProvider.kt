package unnamed

import com.selrotec.NativeFilmRollDetailActivity

/** Hands out the roll detail screen it was made for. */
class ActivityRefProvider(val activity: NativeFilmRollDetailActivity) : () -> NativeFilmRollDetailActivity {
    override fun invoke(): NativeFilmRollDetailActivity = activity
}
