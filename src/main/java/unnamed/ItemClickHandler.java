/*
 * Routes a click on a popup list row back to the widget that owns the popup. Kind 0 treats the
 * owner as a spinner popup: it selects the row, replays the click through the spinner and closes
 * the popup. Any other kind treats the owner as a dropdown text view: it writes the chosen item's
 * text, forwards the click to the view's own listener, and closes the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final byte kind;
    public final Object owner;

    public ItemClickHandler(byte kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        Object item;
        Object selection;
        Object list;
        View selectedView;
        Object clickedParent;
        Object clickedView;
        switch (this.kind) {
            case 0:
                SpinnerPopup popup = (SpinnerPopup) this.owner;
                AdapterView spinner = popup.spinner;
                spinner.setSelection(i);
                // The click is replayed only when the spinner has a listener. The id comes from
                // the popup's adapter for the same position.
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(view, i, popup.adapter.getItemId(i));
                }
                popup.dismiss();
                return;
            default:
                DropdownTextView textView = (DropdownTextView) this.owner;
                PopupList listPopup = textView.popup;
                // A negative position means no row was given. The item then falls back to the
                // list's current selection while the popup shows, or to null when it is closed.
                if (i < 0) {
                    item = !listPopup.popupWindow.isShowing() ? null : listPopup.listView.getSelectedItem();
                } else {
                    item = textView.getAdapter().getItem(i);
                }
                // Passing false to setText keeps the replaced text from triggering filtering.
                textView.setText(DropdownTextView.toDisplayText(textView, item), false);
                AdapterView.OnItemClickListener onItemClickListener = textView.getOnItemClickListener();
                if (onItemClickListener != null) {
                    // When the view is missing or the position is negative, the popup's selected
                    // view, position and id replace them. A closed popup yields a null view,
                    // position -1 and id Long.MIN_VALUE.
                    if (view == null || i < 0) {
                        selection = !listPopup.popupWindow.isShowing() ? null : listPopup.listView.getSelectedView();
                        list = listPopup.listView;
                        i = !listPopup.popupWindow.isShowing() ? -1 : listPopup.listView.getSelectedItemPosition();
                        j = !listPopup.popupWindow.isShowing() ? Long.MIN_VALUE : listPopup.listView.getSelectedItemId();
                        selectedView = (View) selection;
                        clickedParent = list;
                        clickedView = selectedView;
                    } else {
                        clickedParent = listPopup.listView;
                        clickedView = view;
                    }
                    onItemClickListener.onItemClick((AdapterView) clickedParent, (View) clickedView, i, j);
                }
                // The popup is dismissed after the listener runs, whether or not a listener
                // exists.
                listPopup.dismiss();
                return;
        }
    }
}
