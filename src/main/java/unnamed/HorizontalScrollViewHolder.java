/*
 * RecyclerView view holder that wraps a horizontal scroll view, keeping its camera row container
 * and the owning picker view.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public final class HorizontalScrollViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final LinearLayout container;
    public final CameraPickerView owner;

    public HorizontalScrollViewHolder(final CameraPickerView cameraPickerView, final HorizontalScrollView horizontalScrollView) {
        super(horizontalScrollView);
        this.owner = cameraPickerView;
        View findViewById = horizontalScrollView.findViewById(com.selrotec.R.id.my_camera_row_container);
        // The cast needs the found view to be a LinearLayout or it throws ClassCastException; if
        // no view has that id, container is null.
        this.container = (LinearLayout) findViewById;
    }
}
