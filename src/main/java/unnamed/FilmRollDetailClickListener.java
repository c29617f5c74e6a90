/*
 * Click handler for the film roll detail screen, where the byte kind fixed at construction chooses
 * which of four actions runs. Kind 0 opens a popup of six batch actions for the selected photos,
 * kind 1 leaves selection mode or else shows the overflow menu, and kind 2 leaves selection mode
 * or else closes the activity. Any other kind toggles select-all. Each branch reads and writes the
 * activity's selection fields directly, so the adapter and the selection UI are refreshed from the
 * same set.
 */
package unnamed;

import android.view.View;
import androidx.appcompat.widget.PopupMenu;

import com.selrotec.NativeFilmRollDetailActivity;
import com.selrotec.data.local.entity.FilmRollEntity;
import com.selrotec.data.model.Photo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

public final class FilmRollDetailClickListener implements android.view.View.OnClickListener {
    public final byte kind;
    public final NativeFilmRollDetailActivity activity;

    public FilmRollDetailClickListener(NativeFilmRollDetailActivity activity, byte kind) {
        this.kind = kind;

        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                final NativeFilmRollDetailActivity thisL = activity;
                // The batch menu opens only in selection mode and only while pendingPhotoAction is
                // null, so a second batch action cannot be started while one is still pending.
                if (!thisL.selectionMode || thisL.pendingPhotoAction != null) {
                    return;
                }
                // Each title is paired with a RollDetailAction whose byte tag, 22 to 27, picks the
                // batch operation; list order becomes menu order.
                List overflowItems = CollectionsKt.listOf(new Pair[]{TuplesKt.to("\u4e0b\u8f7d", new RollDetailAction(thisL, (byte) 22)), TuplesKt.to("\u5411\u5de6\u65cb\u8f6c", new RollDetailAction(thisL, (byte) 23)), TuplesKt.to("\u5411\u53f3\u65cb\u8f6c", new RollDetailAction(thisL, (byte) 24)), TuplesKt.to("\u4fee\u6539\u62cd\u6444\u65e5\u671f", new RollDetailAction(thisL, (byte) 25)), TuplesKt.to("\u4fee\u6539\u62cd\u6444\u5730\u70b9", new RollDetailAction(thisL, (byte) 26)), TuplesKt.to("\u6279\u91cf\u5199\u5165EXIF", new RollDetailAction(thisL, (byte) 27))});
                PopupMenu menu = new PopupMenu(AlertDialogs.createPopupMenuContext(thisL), view);
                LinkedHashMap actionMap = new LinkedHashMap();
                int index = 0;
                // Items get ids 1, 2, 3 and so on in list order, and actionMap maps each id to its
                // action so that MenuActionDispatcher can run the chosen one; six items take ids 1
                // to 6.
                for (Object entry : (Iterable) overflowItems) {
                    final int itemId = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    Pair item = (Pair) entry;
                    String title = (String) item.component1();
                    Function0 action = (Function0) item.component2();
                    menu.getMenu().add(0, itemId, 0, title);
                    actionMap.put(itemId, action);
                    index = itemId;
                }
                menu.setOnMenuItemClickListener(new MenuActionDispatcher(actionMap, (byte) 0));
                menu.show();
                break;
            case 1:
                final NativeFilmRollDetailActivity thisL2 = activity;
                if (thisL2.selectionMode) {
                    thisL2.exitSelectionMode();
                } else {
                    // The anchor view is stored before the menu is shown; when currentRoll is
                    // null, no menu is shown.
                    thisL2.menuAnchorView = view;
                    FilmRollEntity roll = thisL2.currentRoll;
                    if (roll != null) {
                        thisL2.showOverflowMenu(roll, view);
                    }
                }
                break;
            case 2:
                final NativeFilmRollDetailActivity thisL3 = activity;
                if (thisL3.selectionMode) {
                    thisL3.exitSelectionMode();
                } else {
                    thisL3.finish();
                }
                break;
            default:
                final NativeFilmRollDetailActivity thisL4 = activity;
                int stability = NativeFilmRollDetailActivity.STABILITY;
                Iterable photos = (Iterable) thisL4.photoList;
                LinkedHashSet<String> allPhotoIds = new LinkedHashSet<>();
                Set allIds = allPhotoIds;
                // Collects every photo id in list order; the LinkedHashSet drops duplicates, so
                // the size check below compares against the number of distinct ids.
                for (Photo photo : (Iterable<Photo>) photos) {
                    allIds.add(photo.getId());
                }
                // Selecting all when everything is already selected clears the selection.
                if (thisL4.selectedPhotoIds.size() == allPhotoIds.size()) {
                    allIds = SetsKt.emptySet();
                }
                // Example: with 5 photos and 3 selected, the new set holds all 5 ids; with all 5
                // already selected, the new set is empty. The adapter and the selection UI are
                // then refreshed from that set.
                thisL4.selectedPhotoIds = allIds;
                thisL4.photoGridAdapter.setSelection(allIds, thisL4.selectionMode);
                thisL4.refreshSelectionUi();
                break;
        }
    }
}
