/*
 * A single Comparator whose kind byte chooses one of 29 numbered orderings plus a default,
 * covering int ranges, cloud file names, files, views, sync tombstones, photos, film rolls, anchor
 * states, blur areas, scored pairs and gallery images. A negative result puts the first argument
 * earlier. Branches that pass the second argument first give a descending order. Kotlin's
 * compareValues orders null before any non-null value.
 */
package unnamed;

import android.view.View;
import androidx.core.view.ViewCompat;

import androidx.compose.ui.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;

import com.selrotec.data.local.entity.FilmRollEntity;
import com.selrotec.data.model.Photo;
import com.selrotec.data.remote.sync.FilmModelFavoriteTombstone;
import com.selrotec.data.remote.sync.HomeCameraTombstone;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.WeakHashMap;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
   public final byte kind;

   /**
    * The owner is accepted but not stored; only kind affects ordering.
    */
   public SortComparator(HomeRollListView owner, byte kind) {
      this.kind = kind;
   }

   public SortComparator(byte kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      byte kind = this.kind;
      // Default of 1 (first sorts after second), used by the view-z and anchor branches.
      int result = 1;
      switch (kind) {
         case 0: {
            int[] firstRange = (int[])first;
            int[] secondRange = (int[])second;
            // Ascending by the first element only; for example [3, 9] against [7, 1] gives -4, so
            // [3, 9] comes first.
            return firstRange[0] - secondRange[0];
         }
         case 1:
            // Kinds 1 and 2 both sort by server file name, ascending and case-sensitive.
            return ComparisonsKt.compareValues(((BaiduDisplayItem)first).file.getServer_filename(), ((BaiduDisplayItem)second).file.getServer_filename());
         case 2:
            return ComparisonsKt.compareValues(((BaiduDisplayItem)first).file.getServer_filename(), ((BaiduDisplayItem)second).file.getServer_filename());
         case 3:
            // Kind 3 puts the most recently modified file first; kind 4 puts the oldest first.
            return ComparisonsKt.compareValues(((File)second).lastModified(), ((File)first).lastModified());
         case 4:
            return ComparisonsKt.compareValues(((File)first).lastModified(), ((File)second).lastModified());
         case 5: {
            // Views with the higher z come first.
            View firstView = (View)first;
            View secondView = (View)second;
            float firstZ = ViewCompat.getZ(firstView);
            float secondZ = ViewCompat.getZ(secondView);
            if (firstZ > secondZ) {
               result = -1;
            } else if (!(firstZ < secondZ)) {
               result = 0;
            }

            return result;
         }
         case 6:
            throw new UnsupportedOperationException("library-internal: DiffUtil.DIAGONAL_COMPARATOR");
         case 7:
            // Ascending by deletion id.
            return ComparisonsKt.compareValues(((FilmModelFavoriteTombstone)first).getDeletionId(), ((FilmModelFavoriteTombstone)second).getDeletionId());
         case 8: {
            Photo firstPhoto = (Photo)first;
            // Date taken falls back to the time added. For example, A with no date taken and added
            // at 1000 against B taken at 500 compares 1000 with 500, so B comes first.
            Long firstTime = firstPhoto.getFingerprintDateTaken();
            if (firstTime == null) {
               firstTime = firstPhoto.getAddedAt().getTime();
            }

            Photo secondPhoto = (Photo)second;
            Long secondTime = secondPhoto.getFingerprintDateTaken();
            if (secondTime == null) {
               secondTime = secondPhoto.getAddedAt().getTime();
            }

            return ComparisonsKt.compareValues(firstTime, secondTime);
         }
         case 9:
            // Kinds 9 and 10 sort by time added, oldest first; kind 11 sorts newest first by its
            // millisecond value.
            return ComparisonsKt.compareValues(((Photo)first).getAddedAt(), ((Photo)second).getAddedAt());
         case 10:
            return ComparisonsKt.compareValues(((Photo)first).getAddedAt(), ((Photo)second).getAddedAt());
         case 11:
            return ComparisonsKt.compareValues(((Photo)second).getAddedAt().getTime(), ((Photo)first).getAddedAt().getTime());
         case 12:
            // Newest created first.
            return ComparisonsKt.compareValues(((FilmRollEntity)second).getCreatedAt(), ((FilmRollEntity)first).getCreatedAt());
         case 13: {
            // Shooting start, then shooting date, then creation time; newest first.
            FilmRollEntity secondEntity = (FilmRollEntity)second;
            Long secondTime = secondEntity.getShootingStartDateAt();
            if (secondTime == null) {
               secondTime = secondEntity.getShootingDateAt();
               if (secondTime == null) {
                  secondTime = secondEntity.getCreatedAt();
               }
            }

            FilmRollEntity firstEntity = (FilmRollEntity)first;
            Long firstTime = firstEntity.getShootingStartDateAt();
            if (firstTime == null) {
               firstTime = firstEntity.getShootingDateAt();
               if (firstTime == null) {
                  firstTime = firstEntity.getCreatedAt();
               }
            }

            // For example, second with start 300 against first with only a shooting date of 200
            // gives a positive result, so the roll from 300 comes first.
            return ComparisonsKt.compareValues(secondTime, firstTime);
         }
         case 14: {
            AnchorState firstState = (AnchorState)first;
            AnchorState secondState = (AnchorState)second;
            RecyclerView recyclerView = firstState.recyclerView;
            // Entries with a RecyclerView come first: if only first lacks one the result is 1, and
            // if only second lacks one it is -1.
            if ((recyclerView == null ? 1 : 0) != (secondState.recyclerView == null ? 1 : 0)) {
               if (recyclerView == null) {
                  return result;
               }
            } else {
               boolean pending = firstState.hasPendingScroll;
               if (pending == secondState.hasPendingScroll) {
                  // With the same pending state, a higher anchor position comes first: positions 3
                  // and 5 give 5 - 3 = 2, so 5 leads. Ties are broken by smaller offset.
                  result = secondState.anchorPosition - firstState.anchorPosition;
                  if (result != 0) {
                     return result;
                  }

                  result = firstState.anchorOffset - secondState.anchorOffset;
                  if (result != 0) {
                     return result;
                  }

                  return 0;
               }

               // When pending states differ, the entry with a pending scroll comes first.
               if (!pending) {
                  return result;
               }
            }

            return -1;
         }
         case 15:
            // Blur areas in ascending z order, so the highest is compared last.
            return ComparisonsKt.compareValues(((HazeArea)first).zIndex.getFloatValue(), ((HazeArea)second).zIndex.getFloatValue());
         case 16:
            return ComparisonsKt.compareValues(((HomeCameraTombstone)first).getDeletionId(), ((HomeCameraTombstone)second).getDeletionId());
         case 17:
            // Kinds 17 and 18 order pairs by their Double score, highest first; (a, 0.9) comes
            // before (b, 0.4).
            return ComparisonsKt.compareValues((Double)((Pair)second).getSecond(), (Double)((Pair)first).getSecond());
         case 18:
            return ComparisonsKt.compareValues((Double)((Pair)second).getSecond(), (Double)((Pair)first).getSecond());
         case 19:
            // Higher tone first.
            return ComparisonsKt.compareValues(IntroToneBackgroundKt.toneOf(second), IntroToneBackgroundKt.toneOf(first));
         case 20:
            // Kinds 20 to 22 sort gallery images ascending by date taken, by name and by date
            // added; kinds 23 to 25 use the same keys descending.
            return ComparisonsKt.compareValues(((GalleryImage)first).dateTaken, ((GalleryImage)second).dateTaken);
         case 21: {
            // Lower-casing with Locale.ROOT makes the name order case-insensitive and independent
            // of the device language.
            Locale locale = Locale.ROOT;
            String firstName = ((GalleryImage)first).displayName.toLowerCase(locale);
            firstName.getClass();
            String secondName = ((GalleryImage)second).displayName.toLowerCase(locale);
            secondName.getClass();
            return ComparisonsKt.compareValues(firstName, secondName);
         }
         case 22:
            return ComparisonsKt.compareValues(((GalleryImage)first).dateAdded, ((GalleryImage)second).dateAdded);
         case 23:
            return ComparisonsKt.compareValues(((GalleryImage)second).dateTaken, ((GalleryImage)first).dateTaken);
         case 24: {
            Locale locale = Locale.ROOT;
            String secondName = ((GalleryImage)second).displayName.toLowerCase(locale);
            secondName.getClass();
            String firstName = ((GalleryImage)first).displayName.toLowerCase(locale);
            firstName.getClass();
            return ComparisonsKt.compareValues(secondName, firstName);
         }
         case 25:
            return ComparisonsKt.compareValues(((GalleryImage)second).dateAdded, ((GalleryImage)first).dateAdded);
         case 26:
            // Newest added first, by millisecond value.
            return ComparisonsKt.compareValues(((Photo)second).getAddedAt().getTime(), ((Photo)first).getAddedAt().getTime());
         case 27:
            // Kinds 27 and 28 both put the latest shot time first.
            return ComparisonsKt.compareValues(HomeRollListView.shotTimeMillis((FilmRollEntity)second), HomeRollListView.shotTimeMillis((FilmRollEntity)first));
         case 28:
            return ComparisonsKt.compareValues(HomeRollListView.shotTimeMillis((FilmRollEntity)second), HomeRollListView.shotTimeMillis((FilmRollEntity)first));
         default:
            // Any kind above 28 or negative lands here: newest created first.
            return ComparisonsKt.compareValues(((FilmRollEntity)second).getCreatedAt(), ((FilmRollEntity)first).getCreatedAt());
      }
   }
}
