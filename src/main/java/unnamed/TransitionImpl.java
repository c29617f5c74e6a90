/*
 * Performs transition operations on untyped objects, treating each one as a TreeVisitor and
 * building TransitionGroup trees to combine them. Targets are assigned recursively: a group hands
 * the call to every child, and only leaves with no ids or existing targets take the supplied
 * views. Shared-target swaps also recurse, and they replace a leaf's targets only when those match
 * the old list exactly. The listener methods connect transition events to the callbacks that
 * callers pass in.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionImpl extends TransitionBase {
    @Override
    public final void addTarget(View view, Object obj) {
        ((TreeVisitor) obj).addTarget(view);
    }

    @Override
    public final void addTargets(ArrayList arrayList, Object obj) {
        TreeVisitor treeVisitor = (TreeVisitor) obj;
        if (treeVisitor != null) {
            // A group only forwards to its children and never receives the views itself.
            if (treeVisitor instanceof TransitionGroup) {
                TransitionGroup transitionGroup = (TransitionGroup) treeVisitor;
                int size = transitionGroup.transitions.size();
                for (int i = 0; i < size; i++) {
                    addTargets(arrayList, i >= 0 && i < transitionGroup.transitions.size() ? (TreeVisitor) transitionGroup.transitions.get(i) : null);
                }
                return;
            }
            // A leaf that already names targets, by id or by view, keeps them, so the caller's
            // views never widen an explicit target set.
            if (TransitionBase.isNullOrEmpty(treeVisitor.targetIds) && TransitionBase.isNullOrEmpty(treeVisitor.targets)) {
                int count = arrayList.size();
                for (int i = 0; i < count; i++) {
                    treeVisitor.addTarget((View) arrayList.get(i));
                }
            }
        }
    }

    @Override
    public final void beginDelayedTransition(ViewGroup viewGroup, Object obj) {
        TransitionStarter.beginDelayedTransition(viewGroup, (TreeVisitor) obj);
    }

    @Override
    public final boolean canHandle(Object obj) {
        // The other methods cast their Object arguments to TreeVisitor or TransitionGroup, so
        // callers should pass only objects this accepts.
        return obj instanceof TreeVisitor;
    }

    @Override
    public final Object cloneTransition(Object obj) {
        if (obj != null) {
            return ((TreeVisitor) obj).clone();
        }
        return null;
    }

    @Override
    public final Object mergeTransitionsTogether(Object obj, Object secondObj, Object thirdObj) {
        TreeVisitor first = (TreeVisitor) obj;
        TreeVisitor merged = (TreeVisitor) secondObj;
        TreeVisitor last = (TreeVisitor) thirdObj;
        // If only one of the first two is present, it is used alone. Example: (a, b, null) gives a
        // sequential group of a then b, and (a, null, c) gives a group holding a and c.
        if (first == null || merged == null) {
            if (first != null) {
                merged = first;
            } else if (merged == null) {
                merged = null;
            }
        } else {
            TransitionGroup transitionGroup = new TransitionGroup();
            transitionGroup.addTransition(first);
            transitionGroup.addTransition(merged);
            // play the two transitions one after the other
            transitionGroup.playTogether = false;
            merged = transitionGroup;
        }
        if (last == null) {
            return merged;
        }
        TransitionGroup outerGroup = new TransitionGroup();
        if (merged != null) {
            outerGroup.addTransition(merged);
        }
        outerGroup.addTransition(last);
        return outerGroup;
    }

    @Override
    public final Object createTransitionSet(Object obj, Object secondObj) {
        TransitionGroup transitionGroup = new TransitionGroup();
        // A null first argument is skipped, but the second is always added.
        if (obj != null) {
            transitionGroup.addTransition((TreeVisitor) obj);
        }
        transitionGroup.addTransition((TreeVisitor) secondObj);
        return transitionGroup;
    }

    @Override
    public final void setEpicenterView(Object obj, View view, ArrayList arrayList) {
        ((TreeVisitor) obj).addListener(new TransitionTargetListener(arrayList, view));
    }

    @Override
    public final void setSharedElementTargets(Object transitionObj, Object vtAnimEnterObj, ArrayList enterViews, Object vtAnimExitObj, ArrayList exitViews) {
        ((TreeVisitor) transitionObj).addListener(new DualTargetVisitor(this, vtAnimEnterObj, enterViews, vtAnimExitObj, exitViews));
    }

    @Override
    public final void setEpicenter(View view, Object obj) {
        // A null view leaves the transition unchanged.
        if (view != null) {
            TreeVisitor treeVisitor = (TreeVisitor) obj;
            TransitionBase.getBoundsOnScreen(view, new Rect());
            treeVisitor.setEpicenterCallback(new ThemeResolver());
        }
    }

    @Override
    public final void setEpicenterRect(Object obj, Rect rect) {
        ((TreeVisitor) obj).setEpicenterCallback(new ThemeResolver());
    }

    @Override
    public final void setupCancelListener(Object transition, CancelRegistrar cancelRegistrar, TaskRunnable onEnd) {
        TreeVisitor visitor = (TreeVisitor) transition;
        // The registrar's cancel listener is routed with the visitor and onEnd, and a separate
        // transition listener also holds onEnd.
        cancelRegistrar.setOnCancelListener(new EventRouter(visitor, onEnd, (byte) 13));
        visitor.addListener(new RunnableCallbackListener(onEnd));
    }

    @Override
    public final void replaceTargets(Object obj, View view, ArrayList arrayList) {
        TransitionGroup transitionGroup = (TransitionGroup) obj;
        ArrayList targets = transitionGroup.targets;
        // The group's targets are rebuilt from scratch: every transitioning view under each
        // supplied view, then view itself.
        targets.clear();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TransitionBase.captureTransitioningViews((View) arrayList.get(i), targets);
        }
        targets.add(view);
        // view is also appended to the caller's list, so this call changes that list, and
        // addTargets then hands the longer list to children that have no targets of their own.
        arrayList.add(view);
        addTargets(arrayList, transitionGroup);
    }

    @Override
    public final void swapSharedTargets(Object obj, ArrayList oldTargets, ArrayList newTargets) {
        TransitionGroup transitionGroup = (TransitionGroup) obj;
        if (transitionGroup != null) {
            ArrayList targets = transitionGroup.targets;
            targets.clear();
            // The group's own targets become exactly newTargets before its children are updated.
            targets.addAll(newTargets);
            updateSharedTargets(transitionGroup, oldTargets, newTargets);
        }
    }

    @Override
    public final Object wrapTransitionInSet(Object obj) {
        if (obj == null) {
            return null;
        }
        TransitionGroup transitionGroup = new TransitionGroup();
        transitionGroup.addTransition((TreeVisitor) obj);
        return transitionGroup;
    }

    public final void updateSharedTargets(Object obj, ArrayList oldTargets, ArrayList newTargets) {
        int count;
        TreeVisitor treeVisitor = (TreeVisitor) obj;
        if (treeVisitor instanceof TransitionGroup) {
            TransitionGroup transitionGroup = (TransitionGroup) treeVisitor;
            int size = transitionGroup.transitions.size();
            for (int i = 0; i < size; i++) {
                updateSharedTargets(i >= 0 && i < transitionGroup.transitions.size() ? (TreeVisitor) transitionGroup.transitions.get(i) : null, oldTargets, newTargets);
            }
            return;
        }
        // Leaves that target by id are left alone.
        if (!TransitionBase.isNullOrEmpty(treeVisitor.targetIds)) {
            return;
        }
        // The size check rules out extra views that containsAll alone would accept. Example:
        // targets [A, B] with old [B, A] match, but targets [A, B, C] with old [A, B] do not.
        ArrayList list = treeVisitor.targets;
        // only swap when the current targets are exactly the old ones
        if (list.size() != oldTargets.size() || !list.containsAll(oldTargets)) {
            return;
        }
        // A null new list adds nothing, but the old views are still removed.
        if (newTargets == null) {
            count = 0;
        } else {
            count = newTargets.size();
        }
        for (int i = 0; i < count; i++) {
            treeVisitor.addTarget((View) newTargets.get(i));
        }
        // Example: targets [A, B], old [A, B] and new [C] end up as [C].
        for (int i = oldTargets.size() - 1; i >= 0; i--) {
            treeVisitor.removeTarget((View) oldTargets.get(i));
        }
    }
}
