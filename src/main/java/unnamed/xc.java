/*
 * Lazily created process-wide singleton that wraps a v13 instance obtained from v13.b and installs
 * a t64 hook object on it while holding the v13 lock. Drawable lookups delegate to that instance,
 * and every static entry point synchronizes on the class.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class xc {
    public v13 a;
    public static xc c;
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;

    /**
     * Creates the instance on first use through d, so callers always receive a non-null singleton.
     */
    public static synchronized xc a() {
        if (c == null) {
            d();
        }
        return c;
    }

    public static synchronized PorterDuffColorFilter c(int color, PorterDuff.Mode mode) {
        return v13.e(color, mode);
    }

    public static synchronized void d() {
        if (c == null) {
            c = new xc();
            c.a = v13.b();
            v13 resourceManager = c.a;
            t64 hooks = new t64((byte) 2);
            synchronized (resourceManager) {
                resourceManager.e = hooks;
            }
        }
    }

    public final synchronized Drawable b(Context context, int resId) {
        return a.c(context, resId);
    }

}
