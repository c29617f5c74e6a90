/*
 * Click listener whose byte tag picks one of two removal actions for the item at a fixed position.
 * Tag 0 reports the position to a PickerSlot's onRemoveClick callback. Any other tag removes that
 * screenshot from the campaign activity and redraws the screenshot views.
 */
package unnamed;

import android.view.View;

import com.selrotec.NativeMarketingCampaignActivity;

public final class TaggedClickListener implements android.view.View.OnClickListener {
    public final byte tag;
    public final Object owner;
    public final int position;

    public TaggedClickListener(Object owner, int position, byte tag) {
        this.tag = tag;

        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0:
                PickerSlot thisL = (PickerSlot) owner;
                int position = this.position;
                kotlin.jvm.functions.Function1 onRemoveClick = (kotlin.jvm.functions.Function1) thisL.onRemoveClick;
                // The int position is boxed to an Integer for the Function1 call.
                onRemoveClick.invoke(position);
                break;
            default:
                NativeMarketingCampaignActivity thisL2 = (NativeMarketingCampaignActivity) owner;
                int index = this.position;
                thisL2.screenshots.remove(index);
                thisL2.updateScreenshotViews();
                break;
        }
    }
}
