/*
 * Extends a drop-down list that shows menu items. It reports pointer hover changes to an optional
 * listener and lets two arrow keys open the selected item's submenu or close the menu. The
 * constructor picks which key code opens and which closes from the layout direction. Both event
 * handlers reach the MenuAdapter by unwrapping a HeaderViewListAdapter when one is set.
 * hoveredItem keeps the last item reported, so enter and exit callbacks fire only when the hovered
 * item changes.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

public final class HoverAwareListView extends DropDownListBase {
    /**
     * Key code that clears the selection and closes the whole menu; fixed once in the constructor.
     */
    public final byte closeSubMenuKey;
    public HoverListener hoverListener;
    /**
     * Item last reported to hoverListener as entered, or null; compared by reference against each
     * new hover target.
     */
    public MenuItemData hoveredItem;
    public final byte openSubMenuKey;

    public HoverAwareListView(Context context, boolean flag) {
        super(context, flag);
        // In right-to-left layouts the left and right arrow keys swap roles
        if (1 == context.getResources().getConfiguration().getLayoutDirection()) {
            // The two fields receive the same pair of codes, only swapped, so exactly one key
            // opens and the other closes.
            this.openSubMenuKey = (byte) 21;
            this.closeSubMenuKey = (byte) 22;
            return;
        }
        this.openSubMenuKey = (byte) 22;
        this.closeSubMenuKey = (byte) 21;
    }

    @Override
    public final boolean onHoverEvent(MotionEvent motionEvent) {
        HoverListener hoverListener = this.hoverListener;
        if (hoverListener != null) {
            MenuItemData menuItemData = null;
            ListAdapter adapter = getAdapter();
            int headersCount;
            MenuAdapter menuAdapter;
            // Header rows take the first list positions, so their count is later subtracted to
            // turn a list position into a wrapped-adapter index.
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                headersCount = headerAdapter.getHeadersCount();
                menuAdapter = (MenuAdapter) headerAdapter.getWrappedAdapter();
            } else {
                headersCount = 0;
                menuAdapter = (MenuAdapter) adapter;
            }
            // On hover exit menuItemData stays null, so the old item gets its exit callback.
            // Example: with one header, list position 3 maps to adapter item 2, and position 0
            // gives -1, which yields no item.
            if (motionEvent.getAction() != MotionEvent.ACTION_HOVER_EXIT) {
                int pointToPosition = pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                int i;
                if (pointToPosition != -1 && (i = pointToPosition - headersCount) >= 0 && i < menuAdapter.getCount()) {
                    menuItemData = menuAdapter.getItem(i);
                }
            }
            MenuItemData menuItemData2 = this.hoveredItem;
            // Exit for the old item is sent before the field changes and enter for the new one
            // after, so the listener sees at most one entered item at a time.
            if (menuItemData2 != menuItemData) {
                MenuBuilder menuBuilder = menuAdapter.menu;
                if (menuItemData2 != null) {
                    hoverListener.onItemHoverExit(menuBuilder, menuItemData2);
                }
                this.hoveredItem = menuItemData;
                if (menuItemData != null) {
                    hoverListener.onItemHoverEnter(menuBuilder, menuItemData);
                }
            }
        }
        // The base hover handling runs whether or not a listener is set.
        return super.onHoverEvent(motionEvent);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        ListMenuItemView listMenuItemView = (ListMenuItemView) getSelectedView();
        // The open key is consumed even when the item is disabled or has no submenu, so it never
        // reaches the base list's key handling.
        if (listMenuItemView != null && keyCode == this.openSubMenuKey) {
            if (listMenuItemView.isEnabled() && listMenuItemView.getItemData().hasSubMenu()) {
                performItemClick(listMenuItemView, getSelectedItemPosition(), getSelectedItemId());
            }
            return true;
        } else if (listMenuItemView == null || keyCode != this.closeSubMenuKey) {
            return super.onKeyDown(keyCode, keyEvent);
        } else {
            // Reached only with a selected view and the close key; any other key or no selection
            // falls through to the base class above.
            setSelection(-1);
            ListAdapter adapter = getAdapter();
            (adapter instanceof HeaderViewListAdapter ? (MenuAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (MenuAdapter) adapter).menu.close(false);
            return true;
        }
    }

    public void setHoverListener(HoverListener hoverListener) {
        this.hoverListener = hoverListener;
    }
}
