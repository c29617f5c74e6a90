/*
 * A SyncAction variant holding one HomeCamerasSyncPayload, with data-class equality.
 */
package unnamed

import com.selrotec.data.remote.sync.HomeCamerasSyncPayload

data class MergeThenPush(val payload: HomeCamerasSyncPayload) : SyncAction()
