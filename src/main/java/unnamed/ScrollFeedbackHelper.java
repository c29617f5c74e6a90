/*
 * Adapts a NestedScrollView to the ScrollFeedbackCallback interface. It creates a platform
 * ScrollFeedbackProvider for that view once and forwards each limit and progress event to it
 * unchanged.
 */
package unnamed;

import android.view.ScrollFeedbackProvider;

import androidx.core.widget.NestedScrollView;

public final class ScrollFeedbackHelper implements ScrollFeedbackCallback {
    public final ScrollFeedbackProvider feedbackProvider;

    public ScrollFeedbackHelper(NestedScrollView view) {
        // ScrollFeedbackProvider is a platform class from API 35, so this constructor needs that
        // level.
        this.feedbackProvider = ScrollFeedbackProvider.createProvider(view);
    }

    @Override
    public final void onScrollLimit(int i, int i2, int i3, boolean z) {
        this.feedbackProvider.onScrollLimit(i, i2, i3, z);
    }

    @Override
    public final void onScrollProgress(int i, int i2, int i3, int i4) {
        this.feedbackProvider.onScrollProgress(i, i2, i3, i4);
    }
}
