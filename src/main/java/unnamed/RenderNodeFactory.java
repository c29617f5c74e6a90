/*
 * Gathers thin static wrappers, each making a single RenderNode or WindowInsets.Builder call. The
 * string passed to each RenderNode constructor is only its debug name.
 */
package unnamed;

import android.graphics.RenderNode;
import android.view.WindowInsets;

// Wrappers around RenderNode and WindowInsets.Builder calls
public abstract class RenderNodeFactory {
    public static RenderNode createComposeNode() {
        return new RenderNode("Compose");
    }

    public static RenderNode createEdgeEffectNode() {
        return new RenderNode("AndroidEdgeEffectOverscrollEffect");
    }

    public static void disableCompositingLayer(RenderNode node) {
        node.setUseCompositingLayer(false, null);
    }

    /**
     * Moves the node's top and bottom edges by the same offset, so its height is unchanged.
     */
    public static void offsetVertically(RenderNode node, int offset) {
        node.offsetTopAndBottom(offset);
    }

    public static RenderNode createBlurNode() {
        return new RenderNode("BlurView node");
    }

    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static void setNodeSize(RenderNode node, int width, int height) {
        // The node is placed at the origin, so width and height become its right and bottom edges.
        node.setPosition(0, 0, width, height);
    }
}
