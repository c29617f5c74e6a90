/*
 * Opens a camera model's menu on click by calling CameraPickerView.showModelMenu with the captured
 * menu button and model, ignoring the view passed to onClick.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.selrotec.data.model.CameraModelDto;

public final class CameraModelClickListener2 implements View.OnClickListener {
    public final CameraPickerView $controller;
    public final ImageButton $menuButton;
    public final CameraModelDto $model;
    /**
     * Selector byte set in the constructor; in onClick, value 0 and every other value lead to the
     * same showModelMenu call.
     */
    public final byte switching_field;

    public CameraModelClickListener2(CameraPickerView cameraPickerView, ImageButton imageButton, CameraModelDto cameraModelDto, byte b) {
        this.switching_field = b;
        this.$controller = cameraPickerView;
        this.$menuButton = imageButton;
        this.$model = cameraModelDto;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each call re-reads nothing from the clicked view, so the menu is always anchored to
        // $menuButton, whichever view raised the click.
        switch (this.switching_field) {
            case 0:
                this.$controller.showModelMenu(this.$menuButton, this.$model);
                return;
            default:
                this.$controller.showModelMenu(this.$menuButton, this.$model);
                return;
        }
    }
}
