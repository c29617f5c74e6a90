/*
 * One Comparator for many element types, selected by a kind byte. Kinds 0 to 2, 6 to 9 and the
 * default defer to comparison helpers of Compose and media3 types, and kind 10 defers to a
 * location comparison. Kinds 3 and 4 order photos by name with id as the tie-break, and kind 5
 * orders byte arrays. Each kind expects both arguments to be of its own type and fails with
 * ClassCastException otherwise.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.AndroidPrefetchScheduler;
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasuredItem;
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasuredItemKt;
import androidx.compose.foundation.lazy.layout.PriorityTask;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.text.android.LayoutIntrinsics;
import androidx.media3.common.Format;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.exoplayer.trackselection.BaseTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import com.selrotec.data.model.Photo;

import java.util.Comparator;

import kotlin.Pair;

public final class MultiKeyComparator implements Comparator {
    /**
     * Fixed at construction; any value above 10 takes the default branch for slow-motion segments.
     */
    public final byte kind;

    public MultiKeyComparator(byte b) {
        this.kind = b;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                PriorityTask priorityTask = (PriorityTask) a;
                PriorityTask it = (PriorityTask) b;
                return AndroidPrefetchScheduler.a(priorityTask, it);
            case 1:
                Format firstFormat = (Format) a;
                Format secondFormat = (Format) b;
                return BaseTrackSelection.a(firstFormat, secondFormat);
            case 2:
                return DefaultTrackSelector.e((Integer) a, (Integer) b);
            case 3:
                Photo photo = (Photo) a;
                Photo other = (Photo) b;
                // Names in reverse order; ties keep ascending id order
                int simpleName = NameOrder.compare(photo.getFileName(), other.getFileName());
                // If NameOrder ranks a's name first, say with -1, this returns 1 so a sorts later;
                // a result of 0 falls back to ascending id order.
                return simpleName != 0 ? -simpleName : photo.getId().compareTo(other.getId());
            case 4:
                Photo photo2 = (Photo) a;
                Photo other2 = (Photo) b;
                String name = photo2.getFileName();
                String otherName = other2.getFileName();
                // Kind 3 without the negation: names ascend, so kinds 3 and 4 give opposite name
                // orders but the same id order among equal names.
                int simpleName2 = NameOrder.compare(name, otherName);
                if (simpleName2 == 0) {
                    simpleName2 = photo2.getId().compareTo(other2.getId());
                }
                return simpleName2;
            case 5:
                byte[] left = (byte[]) a;
                byte[] right = (byte[]) b;
                // Length decides first, so any shorter array sorts before a longer one whatever
                // its contents: {9} comes before {1, 2}.
                if (left.length != right.length) {
                    return left.length - right.length;
                }
                for (int i = 0; i < left.length; i++) {
                    byte diff = left[i];
                    byte diff2 = right[i];
                    if (diff != diff2) {
                        // Bytes are signed, so -128 sorts below 1; the int subtraction cannot
                        // overflow because both values lie in -128..127.
                        return left[i] - right[i];
                    }
                }
                // Reached when the lengths and every byte match; two empty arrays also compare
                // equal.
                return 0;
            case 6:
                return LayoutIntrinsics.a((Pair) a, (Pair) b);
            case 7:
                LayoutNode node = (LayoutNode) a;
                LayoutNode otherNode = (LayoutNode) b;
                return LayoutNode.a(node, otherNode);
            case 8:
                LazyLayoutMeasuredItem item = (LazyLayoutMeasuredItem) a;
                LazyLayoutMeasuredItem otherItem = (LazyLayoutMeasuredItem) b;
                return LazyLayoutMeasuredItemKt.a(item, otherItem);
            case 9:
                CacheSpan o1 = (CacheSpan) a;
                CacheSpan o2 = (CacheSpan) b;
                return LeastRecentlyUsedCacheEvictor.a(o1, o2);
            case 10:
                String firstLocation = (String) a;
                String secondLocation = (String) b;
                return LocationNamesKt.compareLocations(firstLocation, secondLocation);
            default:
                SlowMotionData.Segment segment = (SlowMotionData.Segment) a;
                SlowMotionData.Segment otherSegment = (SlowMotionData.Segment) b;
                return SlowMotionData.Segment.a(segment, otherSegment);
        }
    }
}
