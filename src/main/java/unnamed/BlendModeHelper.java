/*
 * Static wrappers over graphics, view, audio and accessibility platform calls, with no shared
 * state. They turn off force-dark for a view, expose BlendMode constants as ints, query an
 * accessibility timeout, set an audio capture policy, and construct blend filters, composed
 * shaders and a named RenderNode.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ComposeShader;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.media.AudioAttributes;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public abstract class BlendModeHelper {
   public static void disableForceDark(View view) {
      view.setForceDarkAllowed(false);
   }

   public static int dstAtopOrdinal() {
      // Returns the enum position, not a platform code, so the value follows the declaration order
      // of BlendMode. Compare it only with other ordinals from the same enum.
      return BlendMode.DST_ATOP.ordinal();
   }

   public static int dstOutOrdinal() {
      return BlendMode.DST_OUT.ordinal();
   }

   public static int plusOrdinal() {
      return BlendMode.PLUS.ordinal();
   }

   public static int recommendedTimeoutMillis(AccessibilityManager manager) {
      // 10000 ms is the base timeout, which the manager may lengthen to match the user's
      // accessibility settings; the second argument gives the content flags.
      return manager.getRecommendedTimeoutMillis(10000, 6);
   }

   public static int srcAtopOrdinal() {
      return BlendMode.SRC_ATOP.ordinal();
   }

   public static int srcOutOrdinal() {
      return BlendMode.SRC_OUT.ordinal();
   }

   public static void setAllowedCapturePolicy(AudioAttributes.Builder builder, int policy) {
      builder.setAllowedCapturePolicy(policy);
   }

   public static int xorOrdinal() {
      return BlendMode.XOR.ordinal();
   }

   public static BlendModeColorFilter createBlendModeColorFilter(int color, BlendMode mode) {
      return new BlendModeColorFilter(color, mode);
   }

   public static ComposeShader createComposeShader(Shader first, Shader second, BlendMode mode) {
      return new ComposeShader(first, second, mode);
   }

   public static RenderNode createRenderNode() {
      // The name labels the node only for debugging and tracing.
      return new RenderNode("BlurViewHost node");
   }

   public static void noOp() {
   }
}
