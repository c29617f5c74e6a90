/*
 * Runs a database action through the owner's execute call, passing false and a ScopedResumeLambda.
 */
package unnamed

import androidx.room.RoomDatabase

class SuspendActionLambda(val owner: RoomDatabase, val action: DatabaseAction) {

    suspend operator fun invoke(): Any? {
        return owner.execute(false, ScopedResumeLambda(owner, null, action, 0))
    }
}
