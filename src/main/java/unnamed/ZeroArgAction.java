/*
 * No-argument action on a HomeRollListView, picked by kind: kind 0 toggles the home camera
 * selection, and any other kind just opens the camera picker.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ZeroArgAction implements Function0 {
    public final byte kind;

    public final HomeRollListView listView;

    public ZeroArgAction(HomeRollListView homeRollListView, byte kind) {
        this.kind = kind;
        this.listView = homeRollListView;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // With nothing selected the picker opens. Otherwise the selection is cleared, the
                // callback receives null and the view rerenders.
                if (listView.selectedCameraIndex == null) {
                    listView.onOpenHomeCameraPicker.invoke();
                } else {
                    listView.selectedCameraIndex = null;
                    listView.onSelectHomeCameraIndex.invoke(null);
                    listView.rerender();
                }
                return Unit.INSTANCE;
            default:
                listView.onOpenHomeCameraPicker.invoke();
                return Unit.INSTANCE;
        }
    }
}
