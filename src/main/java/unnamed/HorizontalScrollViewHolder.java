package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public final class HorizontalScrollViewHolder extends androidx.recyclerview.widget.j {
    public final LinearLayout container;
    public final CameraPickerView owner;

    public HorizontalScrollViewHolder(final CameraPickerView cameraPickerView, final HorizontalScrollView horizontalScrollView) {
        super(horizontalScrollView);
        this.owner = cameraPickerView;
        // The cast throws if the found view is not a LinearLayout. If no view has this id,
        // container is null.
        View findViewById = horizontalScrollView.findViewById(1057095687);
        this.container = (LinearLayout) findViewById;
    }
}
