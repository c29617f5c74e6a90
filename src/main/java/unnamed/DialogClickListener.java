/*
 * Routes a dialog button press to one of three screen actions chosen by the action byte, with
 * first, second and third holding that action's arguments. Action 0 splits a list of id strings by
 * the return- prefix, launches a batch delete on the film roll view model and then invokes a
 * callback; action 1 opens the paywall; any other value clears a photo's locally stored source and
 * starts a reload. The which argument is ignored, so every button sharing this listener behaves
 * the same.
 */
package unnamed;

import android.content.DialogInterface;

import com.selrotec.NativeFilmRollDetailActivity;
import com.selrotec.NativeHomeActivity;
import com.selrotec.NativePhotoDetailActivity;
import com.selrotec.data.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final byte action;
    public final Object first;
    public final Object second;
    public final Object third;

    public DialogClickListener(Object obj1, Object obj2, Object obj3, byte action) {
        this.action = action;
        this.first = obj1;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                NativeFilmRollDetailActivity activity = (NativeFilmRollDetailActivity) first;
                List part = (List) second;
                Function0 function = (Function0) third;
                int flags = NativeFilmRollDetailActivity.classInitFlag;
                FilmRollViewModel viewModel = activity.getRollViewModel();
                String rollId = activity.rollId;
                // These getClass() calls act only as null checks: a null view model, rollId or
                // list throws NullPointerException here before anything is deleted.
                viewModel.getClass();
                rollId.getClass();
                part.getClass();
                // An empty list skips the delete but still invokes the callback below.
                if (!part.isEmpty()) {
                    List indexs = (List) part;
                    ArrayList list = new ArrayList<>();
                    // Two passes partition the ids, e.g. [return-7, a1, return-9] gives returnIds
                    // {return-7, return-9} and regularIds {a1}; toSet drops duplicates, and a
                    // non-String element fails the cast.
                    for (Object o : indexs) {
                        String s = (String) o;
                        if (s.startsWith("return-")) {
                            list.add(o);
                        }
                    }
                    Set returnIds = CollectionsKt.toSet(list);
                    ArrayList list2 = new ArrayList<>();
                    for (Object o : indexs) {
                        String s = (String) o;
                        if (!s.startsWith("return-")) {
                            list2.add(o);
                        }
                    }
                    Set regularIds = CollectionsKt.toSet(list2);
                    // The delete is launched in the view model's scope and nothing here waits for
                    // it, so function.invoke() can run before it finishes.
                    CoroutineBuilders.async(SelrotecHelpers.getViewModelScope(viewModel), null, null, new DeleteBatchAction(rollId, returnIds, regularIds, viewModel), 3);
                }
                function.invoke();
                break;
            }
            case 1: {
                NativeHomeActivity activity = (NativeHomeActivity) first;
                String s = (String) second;
                String string = (String) third;
                int flags = NativeHomeActivity.classInitFlag;
                activity.openPaywall(s, string);
                break;
            }
            default: {
                Pair[] pairs = new Pair[2];
                Photo photo = (Photo) first;
                File file = (File) second;
                NativePhotoDetailActivity activity = (NativePhotoDetailActivity) third;
                int flags = NativePhotoDetailActivity.classInitFlag;
                // The photo id is cut to its first 8 characters for the analytics event, e.g.
                // abcdef1234 becomes abcdef12; shorter ids pass through whole.
                pairs[0] = TuplesKt.to("photoId", StringsKt.take(photo.getId(), 8));
                pairs[1] = TuplesKt.to("file", file.getName());
                Analytics.track("clearSource", pairs);
                FilmRollViewModel viewModel = activity.getViewModel();
                String rollId = activity.rollId;
                rollId.getClass();
                String assetId = AssetFiles.resolveAssetKey(photo.getAssetIdentifier());
                // Without an asset key nothing is deleted or reloaded, but onSourceCleared still
                // runs.
                if (assetId != null) {
                    File hiResFile = AssetFiles.findLocalFile(activity, assetId);
                    if (hiResFile != null) {
                        // The companion file sits beside the found file with .hi-res appended,
                        // e.g. img.jpg gives img.jpg.hi-res; delete returns false rather than
                        // throwing when a file is missing.
                        File file2 = new File(hiResFile.getParentFile(), hiResFile.getName() + ".hi-res");
                        file2.delete();
                        hiResFile.delete();
                    }
                    kotlinx.coroutines.flow.MutableStateFlow state = viewModel.getLazyThumbnailState();
                    // Atomically drop this photo's entry from the loading map.
                    while (true) {
                        Object value = state.getValue();
                        Map map = (Map) value;
                        Map map2 = MapsKt.minus(map, (Object) photo.getId());
                        // compareAndSet fails when another writer replaced the map after getValue;
                        // the loop then retries on the fresh map, so a concurrent update is not
                        // overwritten.
                        if (state.compareAndSet(value, map2)) {
                            break;
                        }
                    }
                    CoroutineBuilders.async(SelrotecHelpers.getViewModelScope(viewModel), null, null, new SourceReloadTask(viewModel, activity, assetId, photo, rollId, null), 3);
                }
                activity.onSourceCleared();
                break;
            }
        }
    }
}
