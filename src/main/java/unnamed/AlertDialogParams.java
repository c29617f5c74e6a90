/*
 * Collects the settings for an alert dialog in public mutable fields: title, message, icon, three
 * button labels with click listeners, a list adapter with its item listener and checked item,
 * content and custom views, and cancel and key listeners. The constructor fixes the themed context
 * and gets a LayoutInflater from it, and callers set every other field afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertDialogParams {
    public final ContextThemeWrapper context;

    public boolean cancelable;

    public DialogInterface.OnCancelListener cancelListener;

    public int checkedItem;

    public View contentView;

    public ListAdapter adapter;

    public DialogInterface.OnClickListener itemClickListener;

    public CharSequence positiveButtonText;

    public CharSequence negativeButtonText;

    public CharSequence neutralButtonText;

    public View customView;

    public boolean singleChoice;

    public CharSequence title;

    public DialogInterface.OnClickListener positiveButtonListener;

    public DialogInterface.OnClickListener negativeButtonListener;

    public DialogInterface.OnClickListener neutralButtonListener;

    public String message;

    public Drawable icon;

    public android.content.DialogInterface.OnKeyListener keyListener;

    public AlertDialogParams(ContextThemeWrapper context) {
        // -1 is not a valid list position, so no item starts checked.
        checkedItem = -1;
        this.context = context;
        cancelable = true;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final LayoutInflater inflater;
}
