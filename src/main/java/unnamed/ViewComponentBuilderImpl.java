/*
 * Holds one View that serves two roles: the Hilt builder methods set and check it before build(),
 * and the keyboard helpers act on it. Both helpers do nothing while the view is null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

public class ViewComponentBuilderImpl
        implements ViewComponentBuilder,
        ViewWithFragmentComponentBuilder {

    public View view;

    /**
     * Asks InputMethodManager to hide the soft keyboard for the view's window token, with flags 0.
     */
    public void hideKeyboard() {
        View view = this.view;
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A text editor, or any view in edit mode, is focused directly. Otherwise the window's current
     * focus is used, falling back to the android.R.id.content view, and the runnable is posted
     * only while that view's window has focus.
     */
    public void focusOrShowKeyboard() {
        View view = this.view;
        if (view != null) {
            View currentFocus;
            if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
                currentFocus = view.getRootView().findFocus();
            } else {
                view.requestFocus();
                currentFocus = view;
            }
            if (currentFocus == null) {
                currentFocus = view.getRootView().findViewById(android.R.id.content);
            }
            if (currentFocus != null && currentFocus.hasWindowFocus()) {
                currentFocus.post(new FocusRequestRunnable(currentFocus, (byte) 1));
            }
        }
    }

    public ViewComponentBuilderImpl() {
    }

    public ViewComponentBuilderImpl(View view) {
        this.view = view;
    }

    // Serves both ViewComponentBuilder and ViewWithFragmentComponentBuilder.
    @Override
    public ViewComponentImpl build() {
        // Throws IllegalStateException if view was never set through view() or the constructor.
        Preconditions.checkBuilderRequirement(this.view, View.class);
        return new ViewComponentImpl();
    }

    // Serves both ViewComponentBuilder and ViewWithFragmentComponentBuilder.
    @Override
    public ViewComponentBuilderImpl view(View view) {
        // Rejects null with NullPointerException and returns this so that calls can be chained.
        this.view = Preconditions.checkNotNull(view);
        return this;
    }
}
