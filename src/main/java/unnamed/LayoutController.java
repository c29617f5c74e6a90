/*
 * Claims a list of edge items, registers with a host, and positions each item from the host's
 * padding values. applyLayout walks the items from last to first. Each item's kind picks one edge,
 * which sets the item's size, its view width or height, and its visibility, and the edges are
 * accumulated into the margins of earlier items. applyColor pushes one background color to every
 * visible item. Both passes write through to an item's view only when one is attached and the
 * value changed.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class LayoutController {
	/**
	 * Items claimed through attach, in list order; both passes walk this list from its end.
	 */
	public final ArrayList items = new ArrayList();
	public final LayoutParent host;
	/**
	 * The matching side of currentPadding gives each item's extent and visibility; the matching
	 * side of targetPadding gives its view width or height.
	 */
	public Insets2 currentPadding;
	public Insets2 targetPadding;
	public int pendingCount;
	public boolean dirty;

	public LayoutController(final LayoutParent host, ArrayList items) {
		this.currentPadding = Insets2.EMPTY;
		this.targetPadding = Insets2.EMPTY;

		// The pass with false claims nothing. The pass with true claims every item and throws
		// IllegalStateException on one that already has a controller, leaving the items before it
		// claimed.
		this.attach(items, false);
		this.attach(items, true);
		ArrayList layoutControllers = host.controllers;

		// Host padding is copied, and layout and color are applied, only when the host's list does
		// not already hold this controller.
		if (!layoutControllers.contains(this)) {
			layoutControllers.add(this);
			Insets2 p = host.padding;
			Insets2 tp = host.targetPadding;
			this.currentPadding = p;
			this.targetPadding = tp;
			this.applyLayout();
			this.applyColor(host.color);
		}

		// host is assigned last; applyLayout and applyColor do not read it.
		this.host = host;
	}

	public final void attach(final List controlledItems, boolean controlledByThisLayoutController) {
		int i, n = controlledItems.size();
		for (i = 0; i < n; ++i) {
			ControlledItem item = (ControlledItem) controlledItems.get(i);
			if (true == controlledByThisLayoutController) {
				LayoutController controller = item.controller;
				if (controller != null) {
					throw new IllegalStateException(item + " is already controlled by " + controller);
				}
				item.controller = this;
				this.items.add(item);
			}
		}
	}

	public final void applyColor(final int color) {
		ControlledItem item;
		ArrayList controlledItems = this.items;
		int n = controlledItems.size() - 1;
		if (n >= 0) {
			do {
				item = (ControlledItem) controlledItems.get(n);
				// Hidden items are skipped and keep their old color field, so a later call after
				// unhiding still sees a difference and applies the color.
				if (!item.hidden) {
					ColorDrawable background = item.background;
					// The equality check avoids redundant setColor calls; state.background keeps
					// the drawable even when no view is attached yet.
					if (item.color != color) {
						item.color = color;
						background.setColor(color);
						ItemState state = item.state;
						state.background = background;
						BasePlatformView view = state.view;
						if (view != null) {
							((View) view.view).setBackground(background);
						}
					}
				}
			} while (n-- != 0);
		}
	}

	// Walks the items from last to first; each item's view is offset by the edges taken by the items after it.
	public final void applyLayout() {
		ArrayList controlledItems = this.items;
		int n = controlledItems.size() - 1;
		Insets2 empty = Insets2.EMPTY;
		Insets2 accumulated = empty;
		if (n >= 0) {
			do {
				ControlledItem item = (ControlledItem) controlledItems.get(n);
				Insets2 p = this.currentPadding;
				Insets2 tp = this.targetPadding;
				item.currentPadding = p;
				ItemState state = item.state;
				item.targetPadding = tp;
				// Margins are rewritten only when the accumulated edges differ from the stored
				// padding, which avoids needless setLayoutParams calls.
				if (!(state.padding.equals(accumulated))) {
					state.padding = accumulated;
					BasePlatformView view = state.view;
					if (view != null) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.layoutParams;
						layoutParams.leftMargin = accumulated.left;
						layoutParams.topMargin = accumulated.top;
						layoutParams.rightMargin = accumulated.right;
						layoutParams.bottomMargin = accumulated.bottom;
						((View) view.view).setLayoutParams(layoutParams);
					}
				}

				byte kind = item.kind;
				Insets2 edge;
				int size;
				// kind picks the edge: 1 is left, 2 is top, 4 is right, and 8 is bottom; any other
				// value takes no edge and has size 0.
				if (kind != 1) {
					if (kind != 2) {
						if (kind != 4) {
							if (kind != 8) {
								edge = empty;
								size = 0;
							} else {
								size = item.currentPadding.bottom;
								int height = item.targetPadding.bottom;
								if (state.height != height) {
									state.height = height;
									BasePlatformView view = state.view;
									if (view != null) {
										FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.layoutParams;
										layoutParams.height = height;
										((View) view.view).setLayoutParams(layoutParams);
									}
								}
								edge = Insets2.of(0, 0, 0, size);
							}
						} else {
							size = item.currentPadding.right;
							int width = item.targetPadding.right;
							if (state.width != width) {
								state.width = width;
								BasePlatformView view = state.view;
								if (view != null) {
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.layoutParams;
									layoutParams.width = width;
									((View) view.view).setLayoutParams(layoutParams);
								}
							}
							edge = Insets2.of(0, 0, size, 0);
						}
					} else {
						size = item.currentPadding.top;
						int height = item.targetPadding.top;
						if (state.height != height) {
							state.height = height;
							BasePlatformView view = state.view;
							if (view != null) {
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.layoutParams;
								layoutParams.height = height;
								((View) view.view).setLayoutParams(layoutParams);
							}
						}
						edge = Insets2.of(0, size, 0, 0);
					}
				} else {
					size = item.currentPadding.left;
					int width = item.targetPadding.left;
					if (state.width != width) {
						state.width = width;
						BasePlatformView view = state.view;
						if (view != null) {
							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.layoutParams;
							layoutParams.width = width;
							((View) view.view).setLayoutParams(layoutParams);
						}
					}
					edge = Insets2.of(size, 0, 0, 0);
				}

				// A zero size hides the view as INVISIBLE rather than GONE; for example, kind 4
				// with currentPadding.right 0 is invisible, with alpha and scale 0.
				boolean visible = size > 0;

				if (state.visible != visible) {
					state.visible = visible;
					BasePlatformView view = state.view;
					if (view != null) {
						View view2 = (View) view.view;
						view2.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
					}
				}

				item.setAlpha(size > 0 ? 1.0F : 0.0F);

				item.setScale(size > 0 ? 1.0F : 0.0F);

				// Items earlier in the list see this edge in their margins, because the walk runs
				// backward.
				accumulated = Insets2.union(accumulated, edge);
			} while (n-- != 0);
		}
	}
}
