/*
 * Reacts to a view being attached to or detached from its window, with the `kind` byte choosing
 * both the action and the type that `target` is cast to. A `kind` that does not match its target's
 * type fails with ClassCastException when the event fires. On attach, kind 1 registers a layout's
 * touch-exploration listener, kind 2 requests insets for the target view, and kind 5 starts an
 * animator; kinds 0, 3, 4 and any other value do nothing. On detach, kind 0 and any kind above 5
 * unregister a global layout listener and then remove this listener from the view. Kinds 1, 3 and
 * 4 unregister touch-exploration listeners, kind 5 cancels the animator and resets rotation, and
 * kind 2 does nothing.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

import java.util.WeakHashMap;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    /** Selects how the target is handled. */
    public final byte kind;
    /**
     * Cast differently per kind: ExplorationAwareLayout for 1, View for 2,
     * HideBottomViewOnScrollBehavior for 3, HideViewOnScrollBehavior for 4, ObjectAnimator for 5,
     * LayoutListenerHost for 0 and StandardLayoutListenerHost for any other value (on detach
     * only).
     */
    public final Object target;

    /**
     * Construct a new listener.
     *
     * @param kind selects how the target is handled
     * @param target object acted on when the view is attached or detached
     */
    public AttachStateListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // No-op handlers.
    private void noOpForAttach(View v) {}

    private void noOpForDetach(View v) {}

    private void noOpForLayoutAttach(View v) {}

    private void noOpForBehaviorAttach(View v) {}

    private void noOpForObserverAttach(View v) {}

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (kind) {
            case 0:
                break;
            case 1: {
                ExplorationAwareLayout layout = (ExplorationAwareLayout) target;
                AccessibilityManager manager = layout.accessibilityManager;
                // Registration needs the listener and the manager to be set, and the layout itself
                // to be attached, which is checked apart from `v`. If any of these fails,
                // attaching does nothing.
                if (layout.touchExplorationListener != null && manager != null
                        && layout.isAttachedToWindow()) {
                    manager.addTouchExplorationStateChangeListener(layout.touchExplorationListener);
                }
                break;
            }
            case 2: {
                View view = (View) target;
                // Removing itself first makes kind 2 one-shot: insets are requested on the first
                // attach only, and no later event reaches this listener.
                view.removeOnAttachStateChangeListener(this);
                WeakHashMap viewMap = ViewCompatRegistry.viewMap;
                ViewInsetsHelper.requestApplyInsets(view);
                return;
            }
            case 5:
                ((ObjectAnimator) target).start();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (kind) {
            case 0: {
                LayoutListenerHost host = (LayoutListenerHost) target;
                ViewTreeObserver observer = host.treeObserver;
                if (observer != null) {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException when
                    // used, so the view's current observer replaces the stored one before the
                    // removal.
                    if (!observer.isAlive()) {
                        host.treeObserver = v.getViewTreeObserver();
                    }
                    host.treeObserver.removeGlobalOnLayoutListener(host.globalLayoutListener);
                }
                // Unregistering here means this kind acts on the first detach only; a later attach
                // or detach no longer calls this listener.
                v.removeOnAttachStateChangeListener(this);
                return;
            }
            case 1: {
                ExplorationAwareLayout layout = (ExplorationAwareLayout) target;
                AccessibilityManager.TouchExplorationStateChangeListener listener =
                        layout.touchExplorationListener;
                if (listener != null) {
                    AccessibilityManager manager = layout.accessibilityManager;
                    if (manager != null) {
                        // Unlike kinds 3 and 4, the listener field is left set, so kind 1's attach
                        // branch can register the same listener again when the view returns.
                        manager.removeTouchExplorationStateChangeListener(listener);
                    }
                }
                return;
            }
            case 2:
                break;
            case 3: {
                HideBottomViewOnScrollBehavior behavior = (HideBottomViewOnScrollBehavior) target;
                AccessibilityManager.TouchExplorationStateChangeListener listener = behavior.h;
                if (listener != null) {
                    AccessibilityManager manager = behavior.g;
                    if (manager != null) {
                        manager.removeTouchExplorationStateChangeListener(listener);
                        // The field is cleared only after a real removal; with no manager the
                        // listener stays stored.
                        behavior.h = null;
                    }
                }
                break;
            }
            case 4: {
                HideViewOnScrollBehavior behavior = (HideViewOnScrollBehavior) target;
                AccessibilityManager.TouchExplorationStateChangeListener listener = behavior.c;
                if (listener != null) {
                    AccessibilityManager manager = behavior.b;
                    if (manager != null) {
                        manager.removeTouchExplorationStateChangeListener(listener);
                        behavior.c = null;
                    }
                }
                return;
            }
            case 5:
                ((ObjectAnimator) target).cancel();
                // Cancelling leaves the view at whatever angle the animation reached, so rotation
                // is put back to 0 before the next attach starts it again.
                v.setRotation(0.0F);
                return;
            default: {
                StandardLayoutListenerHost host = (StandardLayoutListenerHost) target;
                ViewTreeObserver observer = host.treeObserver;
                if (observer != null) {
                    if (!observer.isAlive()) {
                        host.treeObserver = v.getViewTreeObserver();
                    }
                    host.treeObserver.removeGlobalOnLayoutListener(host.globalLayoutListener);
                }
                v.removeOnAttachStateChangeListener(this);
                return;
            }
        }
    }
}
