/*
 * Relays an ActionProvider's visibility change to the menu that owns the item: when an owner is
 * set, the menu's visible items are marked stale and the menu is told its items changed; with no
 * owner the change is ignored.
 */
package unnamed;

import android.view.ActionProvider;

public final class ActionProviderVisibilityListener implements ActionProvider.VisibilityListener {
    public AnimationRunner2 owner;
    public final ActionProvider actionProvider;

    public ActionProviderVisibilityListener(MenuItemWrapper menuItemWrapper, ActionProvider actionProvider) {
        this.actionProvider = actionProvider;
    }

    @Override // android.view.ActionProvider.VisibilityListener
    public final void onActionProviderVisibilityChanged(boolean z) {
        AnimationRunner2 animationRunner2 = this.owner;
        if (animationRunner2 != null) {
            MenuModel menuModel = ((MenuItemData) animationRunner2.target).menu;
            menuModel.visibleItemsStale = true;
            menuModel.onItemsChanged(true);
        }
    }
}
