/*
 * Bundles many unrelated helpers into one class. The constructor fixes kind and fills two untyped
 * slots, target and extra, and each method casts those slots to its own role's types, so calling a
 * method on an instance built for another role fails with ClassCastException. Roles include a
 * RecyclerView view-holder info store (kind 7), orientation bounds checks (kind 6), a locked token
 * registry (kind 5), a home-screen overlay (kind 4), work-name database access (kind 10), work
 * start and stop dispatch (kind 9), a local data refresher (kind 12), log uploading and a
 * bottom-sheet insets listener. No method shown reassigns either slot, so an instance keeps one
 * role for life.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.WorkName;
import androidx.work.impl.model.WorkNameDao;

import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.selrotec.NativeHomeActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayHelper implements DataListener, WorkNameDao {
    public final byte kind;
    /**
     * The second role-specific slot: a lock object, a lazy overlay, a scratch BoundsCheckFlags, a
     * task runner, an insert adapter, a config, a JSON string or another value, depending on the
     * constructor.
     */
    public Object extra;
    /**
     * The main object the role works on, such as a holder-to-record map, a token registry, a log
     * directory or a database.
     */
    public Object target;

    /**
     * Reads extra as a Boolean. The result is true when extra holds any Boolean and false when it
     * is null; a non-Boolean extra makes the cast throw.
     */
    public boolean hasValue() {
        return ((Boolean) this.extra) != null;
    }

    @Override // java.lang.Object
    public String toString() {
        // Kind 1 lists the first nine grid values, each followed by a space, then the grid's own
        // text, so values must hold at least nine entries. A null grid gives only the brackets and
        // null.
        switch (this.kind) {
            case 1:
                String s = "[ ";
                if (((ValueGrid) this.target) != null) {
                    for (int i = 0; i < 9; i++) {
                        s = new StringBuilder(s).append(((ValueGrid) this.target).values[i]).append(" ").toString();
                    }
                }
                return StringBuilders.concat(s, "] ").append((ValueGrid) this.target).toString();
            // Kind 14 treats target as the envelope string and extra as the body string.
            case 14:
                return HashUtils.concat("<Letter envelop=", (String) this.target, " body=", (String) this.extra, ">");
            default:
                return super.toString();
        }
    }

    /**
     * Copies both maps of the pair into new HashMaps, so later changes to the pair's maps don't
     * show here; keys and values themselves are shared.
     */
    public WebPayHelper(MapPair mapPair) {
        this.kind = 0;
        this.target = new HashMap(mapPair.first);
        this.extra = new HashMap(mapPair.second);
    }

    public WebPayHelper(ValueSource valueSource) {
        this.kind = 1;
        this.extra = valueSource;
    }

    /**
     * The boolean only selects this overload; both slots stay null.
     */
    public WebPayHelper(byte b, boolean z) {
        this.kind = b;
    }

    /**
     * The general two-value form used by roles such as the insets listener, result sending and the
     * letter text; both slots are stored as given, unchecked.
     */
    public WebPayHelper(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.target = obj;
        this.extra = obj2;
    }

    /**
     * Kind 7 gets an empty holder-to-record map and sparse holder array for the view-holder
     * methods. Kind 11 points both slots at the same immutable empty list, so adding to it throws.
     * Every other kind gets two fresh empty HashMaps.
     */
    public WebPayHelper(byte b) {
        this.kind = b;
        switch (b) {
            case 7:
                this.target = new ArrayMapAccess(0);
                this.extra = new SparseValueArray(null);
                return;
            case 11:
                this.extra = this.target = Collections.EMPTY_LIST;
                return;
            default:
                this.target = new HashMap();
                this.extra = new HashMap();
                return;
        }
    }

    public WebPayHelper(LocalConfig localConfig, KeyManager keyManager) {
        this.kind = 12;
        this.extra = localConfig;
        this.target = keyManager;
    }

    public WebPayHelper(NativeHomeActivity nativeHomeActivity) {
        this.kind = 4;
        this.target = nativeHomeActivity;
        // The lazy builds the overlay view group only on its first getValue, which comes from
        // attachOverlay, getOverlay or detachOverlay.
        this.extra = LazyKt.lazy(new FlowSet((byte) 7, this));
    }

    public WebPayHelper(TokenRegistry tokenRegistry) {
        this.kind = 5;
        this.target = tokenRegistry;
        // A private lock object: contains, remove, removeAll and tokenFor all synchronize on it,
        // not on the registry.
        this.extra = new Object();
    }

    public WebPayHelper(OrientationHelperAdapter orientationHelperAdapter) {
        this.kind = 6;
        this.target = orientationHelperAdapter;
        // A scratch bounds holder reused by findView and isViewVisible. Each test first overwrites
        // the bounds and flags, so no result carries over between calls.
        BoundsCheckFlags boundFlags = new BoundsCheckFlags();
        boundFlags.flags = 0;
        this.extra = boundFlags;
    }

    public WebPayHelper(WorkManagerOwner workManagerOwner, TaskRunner taskRunner) {
        this.kind = 9;
        // getClass on each argument throws NullPointerException at once for a null instead of
        // later, on first use.
        workManagerOwner.getClass();
        taskRunner.getClass();
        this.target = workManagerOwner;
        this.extra = taskRunner;
    }

    public WebPayHelper(WorkDatabase_Impl workDatabase_Impl) {
        this.kind = 10;
        this.target = workDatabase_Impl;
        // The insert adapter is bound to the same database and used by insert inside a
        // transaction.
        this.extra = new EntityInsertAdapter(workDatabase_Impl, (byte) 3);
    }

    /**
     * target supplies the behavior and the gesture flag; extra holds the view's starting paddings,
     * with width used on the start side, height on the end side and depth at the bottom. Adding
     * insets to these stored values, not to the current padding, keeps repeated calls from
     * stacking insets.
     */
    @Override
    public WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder windowInsetsCompat) {
        SheetInsetsCallback callback = (SheetInsetsCallback) this.target;
        IntTriple intTriple = (IntTriple) this.extra;
        int i = intTriple.width;
        int i2 = intTriple.height;
        int i3 = intTriple.depth;
        InsetsSnapshot insetsSnapshot = windowInsetsCompat.snapshot;
        Insets2 systemInsets = insetsSnapshot.getInsets(519);
        Insets2 gestureInsets = insetsSnapshot.getInsets(32);
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) callback.behavior;
        bottomSheetBehavior.w = systemInsets.top;
        int i4 = 0;
        boolean z = false;
        // Layout direction 1 is right-to-left, which swaps which starting padding goes left and
        // which goes right.
        if (view.getLayoutDirection() == 1) {
            i4 = 1;
        }
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.o) {
            int bottomInset = windowInsetsCompat.getBottomInset();
            bottomSheetBehavior.v = bottomInset;
            // Bottom padding becomes the bottom inset plus the starting bottom padding; for
            // example, 48 + 16 gives 64.
            paddingBottom = bottomInset + i3;
        }
        if (bottomSheetBehavior.p) {
            // In left-to-right with width 16, height 8 and insets left 0 and right 24, padding is
            // left 16 and right 32. In right-to-left the same numbers give left 8 and right 40.
            paddingLeft = (i4 != 0 ? i2 : i) + systemInsets.left;
        }
        if (bottomSheetBehavior.q) {
            paddingRight = (i4 == 0 ? i2 : i) + systemInsets.right;
        }
        // The layout params must be MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (bottomSheetBehavior.s && marginLayoutParams.leftMargin != systemInsets.left) {
            marginLayoutParams.leftMargin = systemInsets.left;
            z = true;
        }
        if (bottomSheetBehavior.t && marginLayoutParams.rightMargin != systemInsets.right) {
            marginLayoutParams.rightMargin = systemInsets.right;
            z = true;
        }
        if (bottomSheetBehavior.u && marginLayoutParams.topMargin != systemInsets.top) {
            marginLayoutParams.topMargin = systemInsets.top;
            z = true;
        }
        // setLayoutParams runs only when a margin really changed, because it requests a new layout
        // pass.
        if (z) {
            view.setLayoutParams(marginLayoutParams);
        }
        // Padding is applied on every call and the current top padding is kept; a side whose flag
        // is off keeps its current value.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (callback.handleGestureInsets) {
            bottomSheetBehavior.m = gestureInsets.bottom;
        }
        if (bottomSheetBehavior.o || callback.handleGestureInsets) {
            bottomSheetBehavior.I();
        }
        // Returns the same insets object it received, consuming nothing.
        return windowInsetsCompat;
    }

    /**
     * Runs after the data archive has downloaded; keyManager carries the expected SHA-256 of that
     * archive.
     */
    public void onDownloadSuccess() {
        LogUtil.info("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess");
        LocalConfig config = (LocalConfig) this.extra;
        KeyManager keyManager = (KeyManager) this.target;
        // With a null keyManager nothing is checked, but updating is still cleared at the end, as
        // it is after a mismatch or a caught failure.
        if (keyManager != null) {
            String dataSha256 = keyManager.dataSha256;
            LogUtil.info("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + dataSha256);
            try {
                File[] files = new File(config.tempDir).listFiles();
                File zipFile = null;
                // When several .zip files exist, the last one listed wins, and listFiles gives no
                // fixed order. A missing temp directory makes listFiles return null, so the loop
                // throws and the catch below logs and reports it.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(".zip")) {
                        zipFile = files[i];
                    }
                }
                String fileSha256 = FileHashUtil.sha256(zipFile);
                LogUtil.info("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSha256);
                // Only a matching hash unpacks anything; a mismatch leaves dataDir untouched and
                // is only logged.
                if (TextUtils.equals(fileSha256, dataSha256)) {
                    LogUtil.info("LocalWebPayManager", "unzipAndCheckSHA256 unzip");
                    // The archive is unpacked inside tempDir, then dataDir is replaced by deleting
                    // it and renaming the whole temp directory. The rename result is only logged.
                    ZipUtil.unzip(zipFile.getAbsolutePath(), config.tempDir);
                    File dataDir = new File(config.dataDir);
                    File tempDir = new File(config.tempDir);
                    if (dataDir.exists()) {
                        WebPayUtils.deleteFile(config.dataDir);
                    }
                    LogUtil.info("LocalWebPayManager", "unzipAndCheckSHA256 resultReNameTo:" + tempDir.renameTo(dataDir));
                }
            } catch (Throwable e) {
                LogUtil.error(e);
                WebPayUtils.reportError(config.context, "biz", "LocalWebPayManager.unzipAndCheckSHA256Error", e);
            }
        }
        ((LocalConfig) this.extra).updating = false;
    }

    /**
     * Sends success, random (taken from extra), code and status as one JSON object. A
     * JSONException while building or delivering is swallowed, and then the callback may get
     * nothing.
     */
    public void sendResult(boolean z, JSONObject object, String s) {
        try {
            ((ResultCallback) this.target)
                    .onResult(new JSONObject().put("success", z).put("random", (String) this.extra).put("code", object).put("status", s));
        } catch (JSONException e) {
        }
    }

    /**
     * Uploads the newest finished log file and deletes the older ones; today's log is kept.
     */
    public synchronized void uploadLogs() throws JSONException {
        // target is the log directory and extra the uploader. The method is synchronized, so two
        // runs on this instance never sort and delete files at the same time.
        File logDir = (File) this.target;
        if (logDir == null) {
            return;
        }
        // A missing directory, a plain file or an empty directory does nothing.
        if (logDir.exists() && ((File) this.target).isDirectory() && ((File) this.target).list().length != 0) {
            ArrayList list = new ArrayList<>();
            String[] names = ((File) this.target).list();
            int i = 0;
            for (String name : names) {
                list.add(name);
            }
            // Names are sorted as strings; with yyyyMMdd.log names this gives oldest-to-newest
            // order.
            Collections.sort(list);
            String s = (String) list.get(list.size() - 1);
            int size = list.size();
            Date time = Calendar.getInstance().getTime();
            // Today's name uses the device's default time zone and locale. If the newest file is
            // today's log, the one before it becomes the upload candidate and size drops by one,
            // so today's log is never deleted; a lone today's log means there is nothing to do.
            if (s.equals(new SimpleDateFormat("yyyyMMdd").format(time) + ".log")) {
                if (list.size() < 2) {
                    return;
                }
                s = (String) list.get(list.size() - 2);
                size--;
            }
            String content = LogFileReader.read(((File) this.target).getAbsolutePath(), s);
            JSONObject object = new JSONObject();
            String payload = "";
            // If filling the JSON throws, payload stays empty and the upload counts as failed.
            build: {
                try {
                    object.put("type", "id");
                    object.put("error", content);
                } catch (Exception e) {
                    break build;
                }
                payload = object.toString();
            }
            ((DefaultLogUploader) (LogUploader) this.extra).getClass();
            RpcServiceHolder holder = DefaultLogUploader.rpcHolder;
            holder.getClass();
            boolean uploaded;
            // An empty payload, a missing service, a throwing call and an empty response all count
            // as not uploaded. A non-empty response that isn't a JSON object makes JSONObject
            // throw JSONException out of the method before any file is deleted.
            if (!StringUtil.isEmpty(payload)) {
                BugTrackMessageService service = (BugTrackMessageService) holder.bugTrackService;
                if (service != null) {
                    String response = null;
                    try {
                        response = service.logCollect(StringUtil.encode(payload));
                    } catch (Throwable e) {
                    }
                    if (!StringUtil.isEmpty(response)) {
                        uploaded = (Boolean) new JSONObject(response).get("success");
                    } else {
                        uploaded = false;
                    }
                } else {
                    uploaded = false;
                }
            } else {
                uploaded = false;
            }
            // keep the file that failed to upload
            if (!uploaded) {
                size--;
            }
            // Take four sorted names with today's last: the candidate is index 2 and size is 3.
            // Success deletes indices 0 to 2, the uploaded file included, and failure deletes 0
            // and 1. Without today's log at the end, success deletes every file and failure all
            // but the newest.
            for (; i < size; i++) {
                String name = (String) list.get(i);
                new File((File) this.target, name).delete();
            }
            return;
        }
    }

    /**
     * Gets the holder's record, or takes one from the pool, stores the post-layout info and sets
     * bit 8, the POST flag that popFromLayoutStep reads.
     */
    public void addToPostLayout(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, ItemInfo info) {
        ArrayMapAccess map = (ArrayMapAccess) this.target;
        ViewInfoRecord record = (ViewInfoRecord) map.get(holder);
        if (record == null) {
            record = ViewInfoRecord.obtain();
            map.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= 8;
    }

    /**
     * Parses extra as JSON. A null or empty string gives null, as does unparseable text, which is
     * also logged.
     */
    public JSONObject toJson() {
        String json = (String) this.extra;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    /**
     * Checks under the lock in extra, so it never sees the registry halfway through another locked
     * call.
     */
    public boolean contains(WorkKey key) {
        boolean containsKey;
        synchronized (this.extra) {
            containsKey = ((TokenRegistry) this.target).tokens.containsKey(key);
        }
        return containsKey;
    }

    /**
     * Returns every name row for one work spec id. The list is pre-sized to the row count and
     * filled from column 0. The finally block closes the cursor and returns the query object to
     * its pool even when reading throws, so the query must not be used afterwards.
     */
    @Override
    public List getNamesForWorkSpecId(String s) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT name FROM workname WHERE work_spec_id=?");
        query.bindString(1, s);
        BaseDatabase database = (WorkDatabase_Impl) this.target;
        database.assertNotSuspendingTransaction();
        Cursor cursor = DbQueries.query(database, query, false);
        ArrayList list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Mirrors the lookup above for all work spec ids carrying one name, with the same cursor and
     * pool cleanup.
     */
    @Override
    public List getWorkSpecIdsWithName(String s) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT work_spec_id FROM workname WHERE name=?");
        query.bindString(1, s);
        BaseDatabase database = (WorkDatabase_Impl) this.target;
        database.assertNotSuspendingTransaction();
        Cursor cursor = DbQueries.query(database, query, false);
        ArrayList list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Adds the overlay to the window's root view, found through the content view; a root that
     * isn't a ViewGroup leaves it unattached. The platform throws IllegalStateException when
     * adding a view that already has a parent, so detachOverlay must run before attaching again.
     */
    public void attachOverlay() {
        View rootView = ((ViewGroup) ((NativeHomeActivity) this.target).findViewById(android.R.id.content)).getRootView();
        ViewGroup group;
        if (rootView instanceof ViewGroup) {
            group = (ViewGroup) rootView;
        } else {
            group = null;
        }
        if (group != null) {
            group.addView((ViewGroup) ((Lazy) this.extra).getValue());
        }
    }

    /**
     * Walks from fromIndex toward toIndex, excluding toIndex, one step at a time in either
     * direction. The first child matching preferredFlags is returned at once; otherwise the last
     * child matching acceptableFlags is kept, and a flag set of 0 skips that test. From 0 to 3,
     * with no preferred match and children 0 and 2 acceptable, child 2 is returned; equal indexes
     * return null.
     */
    public View findView(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        BoundsCheckFlags boundFlags = (BoundsCheckFlags) this.extra;
        OrientationHelperAdapter adapter = (OrientationHelperAdapter) this.target;
        int parentStart = adapter.getParentStart();
        int parentEnd = adapter.getParentEnd();
        int step = toIndex > fromIndex ? 1 : -1;
        View acceptableMatch = null;
        for (; fromIndex != toIndex; fromIndex += step) {
            View child;
            switch (adapter.kind) {
                case 0:
                    child = adapter.host.u(fromIndex);
                    break;
                default:
                    child = adapter.host.u(fromIndex);
                    break;
            }
            int childStart = adapter.getChildStart(child);
            int childEnd = adapter.getChildEnd(child);
            boundFlags.parentStart = parentStart;
            boundFlags.parentEnd = parentEnd;
            boundFlags.childStart = childStart;
            boundFlags.childEnd = childEnd;
            if (preferredFlags != 0) {
                boundFlags.flags = preferredFlags;
                if (boundFlags.boundsMatch()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.flags = acceptableFlags;
                if (boundFlags.boundsMatch()) {
                    acceptableMatch = child;
                }
            }
        }
        return acceptableMatch;
    }

    /**
     * setTransactionSuccessful is reached only if the adapter didn't throw, so endTransaction
     * either commits the row or rolls it back.
     */
    @Override
    public void insert(WorkName name) {
        BaseDatabase database = (WorkDatabase_Impl) this.target;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            ((EntityInsertAdapter) this.extra).insert(name);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Forces the lazy, creating the overlay on the first call.
     */
    public ViewGroup getOverlay() {
        return (ViewGroup) ((Lazy) this.extra).getValue();
    }

    /**
     * Tests one view's span against the parent bounds with the fixed flag set 24579, using the
     * scratch holder it shares with findView.
     */
    public boolean isViewVisible(View view) {
        BoundsCheckFlags boundFlags = (BoundsCheckFlags) this.extra;
        OrientationHelperAdapter adapter = (OrientationHelperAdapter) this.target;
        int parentStart = adapter.getParentStart();
        int parentEnd = adapter.getParentEnd();
        int childStart = adapter.getChildStart(view);
        int childEnd = adapter.getChildEnd(view);
        boundFlags.parentStart = parentStart;
        boundFlags.parentEnd = parentEnd;
        boundFlags.childStart = childStart;
        boundFlags.childEnd = childEnd;
        boundFlags.flags = 24579;
        return boundFlags.boundsMatch();
    }

    /**
     * Takes and clears one flag, 4 for the pre-layout info or 8 for the post-layout info, and
     * returns the info it guards. It returns null when the holder has no record or the flag isn't
     * set. When neither 4 nor 8 remains, the record is dropped and recycled after the info was
     * read. With flags 12, popping 4 leaves 8 and keeps the record; with flags 9, popping 8 leaves
     * 1, and since 1 & 0xc is 0 the record goes even with bit 1 set.
     */
    public ItemInfo popFromLayoutStep(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int flag) {
        ArrayMapAccess map = (ArrayMapAccess) this.target;
        int index = map.indexOfKey(holder);
        if (index >= 0) {
            ViewInfoRecord record = (ViewInfoRecord) map.valueAt(index);
            if (record != null) {
                int flags = record.flags;
                if ((flags & flag) != 0) {
                    int remaining = record.flags = flags & ~flag;
                    ItemInfo info;
                    if (flag == 4) {
                        info = record.preInfo;
                    } else {
                        if (flag != 8) {
                            ErrorHelper.fail("Must provide flag PRE or POST");
                            return null;
                        }
                        info = record.postInfo;
                    }
                    if ((remaining & 0xc) == 0) {
                        map.removeAt(index);
                        record.flags = 0;
                        record.preInfo = null;
                        record.postInfo = null;
                        ViewInfoRecord.POOL.release(record);
                    }
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * A null key throws at getClass; the removal itself runs under the lock in extra.
     */
    public WorkToken remove(WorkKey key) {
        key.getClass();
        WorkToken token;
        synchronized (this.extra) {
            token = ((TokenRegistry) this.target).remove(key);
        }
        return token;
    }

    /**
     * Removes under the same lock every token the registry files under the string, throwing at
     * once on a null string.
     */
    public List removeAll(String s) {
        s.getClass();
        List list;
        synchronized (this.extra) {
            list = ((TokenRegistry) this.target).removeAll(s);
        }
        return list;
    }

    /**
     * Calls getOverlay, which creates the overlay if none exists yet, then removes it from its
     * parent; with no parent nothing changes.
     */
    public void detachOverlay() {
        ViewParent parent = getOverlay().getParent();
        ViewGroup group;
        if (parent instanceof ViewGroup) {
            group = (ViewGroup) parent;
        } else {
            group = null;
        }
        if (group != null) {
            group.removeView(getOverlay());
        }
    }

    /**
     * Clears bit 1 on the holder's record; a holder without a record is ignored.
     */
    public void clearDisappearedFlag(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        ViewInfoRecord record = (ViewInfoRecord) ((ArrayMapAccess) this.target).get(holder);
        if (record == null) {
            return;
        }
        record.flags &= ~1;
    }

    /**
     * Scans the sparse array from the end for this exact holder, compared by reference, and marks
     * only the first slot found as DELETED. It sets garbage so compaction can happen later instead
     * of shifting entries now. The holder's record is then removed from the map, cleared and
     * returned to the pool.
     */
    public void removeViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        SparseValueArray sparse = (SparseValueArray) this.extra;
        int i = sparse.size() - 1;
        while (i >= 0) {
            if (holder != sparse.valueAt(i)) {
                i--;
                continue;
            }
            Object[] values = sparse.values;
            Object value = values[i];
            Object deleted = ApiErrorParser.DELETED;
            if (value != deleted) {
                values[i] = deleted;
                sparse.garbage = true;
            }
            break;
        }
        ViewInfoRecord record = (ViewInfoRecord) ((ArrayMapAccess) this.target).remove(holder);
        if (record != null) {
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            ViewInfoRecord.POOL.release(record);
        }
    }

    /**
     * Submits to the task runner in extra a task that carries this helper, the token and the given
     * helper.
     */
    public void startWork(WorkToken token, WebPayHelper helper) {
        token.getClass();
        ((TaskRunner) this.extra).execute(new WorkTask(this, token, helper, (byte) 13));
    }

    /**
     * Submits to the same runner a stop of the token with the given reason; the false argument is
     * passed through as is.
     */
    public void stopWork(WorkToken token, int reason) {
        token.getClass();
        ((TaskRunner) this.extra).execute(new StopWorkTask((WorkManagerOwner) this.target, token, false, reason));
    }

    /**
     * Asks the registry for the key's token under the same lock as the other registry calls.
     */
    public WorkToken tokenFor(WorkKey key) {
        WorkToken token;
        synchronized (this.extra) {
            token = ((TokenRegistry) this.target).tokenFor(key);
        }
        return token;
    }
}
