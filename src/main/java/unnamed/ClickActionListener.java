/*
 * A single click listener class serves the gallery view's four buttons, with the kind byte fixed
 * at construction choosing the action. Every action reads its callback or selection from the
 * owning MediaStoreGalleryView at click time, so a callback set after the listener was built still
 * takes effect. Any kind above 2 falls into the default branch, which asks for permission.
 */
package unnamed;

import android.view.View;

import java.util.AbstractCollection;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ClickActionListener implements View.OnClickListener {
    public final byte kind;
    public final MediaStoreGalleryView owner;

    public ClickActionListener(MediaStoreGalleryView mediaStoreGalleryView, byte b) {
        this.kind = b;
        this.owner = mediaStoreGalleryView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        byte b = this.kind;
        MediaStoreGalleryView mediaStoreGalleryView = this.owner;
        switch (b) {
            // If no back callback is set, the click does nothing.
            case 0:
                Function0 function0 = mediaStoreGalleryView.getOnNavigateBack();
                if (function0 != null) {
                    function0.invoke();
                    return;
                }
                return;
            case 1:
                mediaStoreGalleryView.showAlbumSheet();
                return;
            // An empty selection returns at once, so the images callback is never called with an
            // empty list.
            case 2:
                AbstractCollection set = mediaStoreGalleryView.selectedIds;
                if (!set.isEmpty()) {
                    // Walking getAllMedia and keeping the items whose id is in the set makes the
                    // resulting URIs follow gallery order, not selection order. Selected ids with
                    // no matching item are dropped.
                    Iterable iterable = (Iterable) mediaStoreGalleryView.getAllMedia();
                    ArrayList arrayList = new ArrayList();
                    for (Object obj : iterable) {
                        if (set.contains(((GalleryImage) obj).getId())) {
                            arrayList.add(obj);
                        }
                    }
                    // The list is presized to the number of matched items.
                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        arrayList2.add(((GalleryImage) arrayList.get(i)).getUri());
                    }
                    // Nothing happens when no images callback is set, even if the selection was
                    // not empty.
                    Function1 function1 = mediaStoreGalleryView.getOnImagesSelected();
                    if (function1 != null) {
                        function1.invoke(arrayList2);
                    }
                }
                return;
            default:
                Function0 function02 = mediaStoreGalleryView.getOnRequestPermission();
                if (function02 != null) {
                    function02.invoke();
                    return;
                }
                return;
        }
    }
}
