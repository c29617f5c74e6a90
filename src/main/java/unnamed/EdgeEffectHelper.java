/*
 * Applies a pull of the given distance and touch displacement to an edge glow effect.
 */
package unnamed;

import android.widget.EdgeEffect;

public abstract class EdgeEffectHelper {
   public static void pull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
      edgeEffect.onPull(deltaDistance, displacement);
   }
}
