/*
 * Text watcher for a single date field. The base class parses typed text with the given format and
 * constraints, and this subclass pushes each outcome into the SingleDateSelector and its
 * SelectionListener, so the selector and the listener always see the same value.
 */
package unnamed;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateFormatTextWatcher;
import com.google.android.material.datepicker.SingleDateSelector;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;

public final class SingleDateInputWatcher extends DateFormatTextWatcher {
    public final SingleDateSelector selector;
    public final SelectionListener listener;
    public final TextInputLayout errorLayout;

    public SingleDateInputWatcher(SingleDateSelector singleDateSelector, String format, SimpleDateFormat simpleDateFormat, TextInputLayout textInputLayout, CalendarConstraints calendarConstraints, SelectionListener selectionListener, TextInputLayout layout) {
        super(format, simpleDateFormat, textInputLayout, calendarConstraints);
        this.selector = singleDateSelector;
        this.listener = selectionListener;
        this.errorLayout = layout;
    }

    @Override
    public final void onInvalidDate() {
        this.errorLayout.getError();
        this.listener.onIncompleteSelectionChanged();
    }

    @Override
    public final void onValidDate(Long date) {
        // A null date clears the selector and the listener receives null; otherwise the selector
        // stores the date and the listener receives that same Long.
        if (date == null) {
            this.selector.selectedItem = null;
            date = null;
        } else {
            this.selector.selectedItem = date;
        }
        this.listener.onSelectionChanged(date);
    }
}
