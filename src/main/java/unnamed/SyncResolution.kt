package unnamed

import com.selrotec.data.remote.sync.HomeCamerasSyncPayload

/** What a home camera sync does: upload the local list, take the remote one, merge them, or nothing. */
sealed class SyncResolution

class UploadLocal(val payload: HomeCamerasSyncPayload) : SyncResolution()

class ApplyRemote(val payload: HomeCamerasSyncPayload) : SyncResolution()

class MergedSync(val payload: HomeCamerasSyncPayload) : SyncResolution()

object NoSyncChange : SyncResolution()
