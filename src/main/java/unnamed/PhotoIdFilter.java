/*
 * Function from a String to a boxed Boolean telling whether the adapter's isUrlOverridden accepts
 * that string for the captured photo's id.
 */
package unnamed;

import com.selrotec.data.model.Photo;

import kotlin.jvm.functions.Function1;

public final class PhotoIdFilter implements Function1 {
    public final byte variant;
    public final Photo $photo;
    public final PhotoGridAdapter this$0;

    public PhotoIdFilter(PhotoGridAdapter adapter, Photo photo, byte b) {
        this.variant = b;
        this.this$0 = adapter;
        this.$photo = photo;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String text = (String) obj;
        boolean matches;
        // All three branches, default included, make the same call, so the variant byte never
        // changes the result.
        switch (this.variant) {
            case 0:
                matches = this.this$0.isUrlOverridden(this.$photo.getId(), text);
                break;
            case 1:
                matches = this.this$0.isUrlOverridden(this.$photo.getId(), text);
                break;
            default:
                matches = this.this$0.isUrlOverridden(this.$photo.getId(), text);
                break;
        }
        return matches;
    }
}
