/*
 * Checks the free space on the app's storage and trims cache directories by file age and total
 * size. hasFreeStorage reads file-system statistics for the app's files directory. trimDirectory
 * deletes regular files that do not end in .tmp, first by age and then in SortComparator order
 * until the directory is under a size limit, and reports the result as a TrimResult. The static
 * map of last trim times is shared by all callers and limits each directory path to one trim per
 * minute.
 */
package unnamed;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class FileCacheTrimmer {

    /**
     * Maps an absolute directory path to the System.currentTimeMillis value of its last trim
     * attempt.
     */
    public static final ConcurrentHashMap lastTrimTimes = new ConcurrentHashMap();

    public static boolean hasFreeStorage(Context context) {
        context.getClass();
        long availableBytes = 0;
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            StatFs statFs = new StatFs(filesDir.getAbsolutePath());
            availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }
        // True when at least 524288000 bytes (500 MiB) are free; a null files directory counts as
        // zero bytes and so gives false.
        return availableBytes >= 524288000L;
    }

    /**
     * Deletes files older than a week and then the oldest files until the directory fits in maxSize.
     * A directory is trimmed at most once a minute.
     */
    public static TrimResult trimDirectory(File dir, long maxSize, String tag) {
        long currentTimeMillis = System.currentTimeMillis();
        String absolutePath = dir.getAbsolutePath();
        Long lastTrim = (Long) lastTrimTimes.get(absolutePath);
        // A path that has never been trimmed uses 0 as its last time, so it passes; a trim 30
        // seconds ago gives 30000 < 60000 and returns a skipped result with the flag set to true.
        if (currentTimeMillis - (lastTrim != null ? lastTrim.longValue() : 0L) < 60000L) {
            return new TrimResult(0, true, 0L);
        }
        // The time is recorded before the directory checks, so a missing or unlistable directory
        // also starts the one-minute wait.
        lastTrimTimes.put(absolutePath, Long.valueOf(currentTimeMillis));
        if (!dir.isDirectory()) {
            return new TrimResult(0, false, 0L);
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return new TrimResult(0, false, 0L);
        }
        ArrayList arrayList = new ArrayList();
        for (File file : files) {
            file.getClass();
            // Subdirectories and names ending in .tmp (matched case-sensitively) are never counted
            // or deleted.
            if (file.isFile() && !StringsKt.endsWith(file.getName(), ".tmp", false)) {
                arrayList.add(file);
            }
        }
        List mutableList = CollectionsKt.toMutableList(arrayList);
        if (mutableList == null) {
            return new TrimResult(0, false, 0L);
        }
        ArrayList keptFiles = new ArrayList(mutableList.size());
        int deletedCount = 0;
        long freedBytes = 0;
        Iterator it = mutableList.iterator();
        while (it.hasNext()) {
            File file2 = (File) it.next();
            // 604800000 ms is seven days. A stale file that fails to delete is neither counted nor
            // kept, so its size is left out of the total below.
            if (currentTimeMillis - file2.lastModified() > 604800000L) {
                long size = RangesKt.coerceAtLeast(file2.length(), 0L);
                if (file2.delete()) {
                    deletedCount++;
                    freedBytes += size;
                }
            } else {
                keptFiles.add(file2);
            }
        }
        int count = keptFiles.size();
        long totalSize = 0;
        for (int i = 0; i < count; i++) {
            totalSize += RangesKt.coerceAtLeast(((File) keptFiles.get(i)).length(), 0L);
        }
        // Only an oversized set is sorted and pruned; for example, 120 MB kept under a 100 MB
        // limit deletes files until the running total is 100 MB or less.
        if (totalSize > maxSize) {
            if (keptFiles.size() > 1) {
                CollectionsKt.sortWith(keptFiles, new SortComparator((byte) 4));
            }
            Iterator it2 = keptFiles.iterator();
            it2.getClass();
            while (it2.hasNext()) {
                Object next = it2.next();
                next.getClass();
                File file3 = (File) next;
                if (totalSize <= maxSize) {
                    break;
                }
                long size = RangesKt.coerceAtLeast(file3.length(), 0L);
                // A failed delete leaves totalSize unchanged, and the loop moves on to the next
                // file.
                if (file3.delete()) {
                    deletedCount++;
                    freedBytes += size;
                    totalSize -= size;
                }
            }
        }
        if (deletedCount > 0) {
            Log.i(tag, ExpanderDsl.start("trimDirectory dir=", dir.getName(), deletedCount, " deleted=", " freedBytes=")
                    .append(freedBytes).append(" maxSize=").append(maxSize).toString());
        }
        // Here the flag is false; only the throttled early return sets it to true.
        return new TrimResult(deletedCount, false, freedBytes);
    }
}
