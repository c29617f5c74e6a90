/*
 * Wraps a favorites-sync payload as a push action whose equality, hash and text form all depend on
 * the payload alone.
 */
package unnamed

import com.selrotec.data.remote.sync.FilmModelFavoritesSyncPayload

class PushLocalFavoritesChange(val payload: FilmModelFavoritesSyncPayload) : PushAction() {

    /**
     * The identity check is only a shortcut; two instances with equal payloads compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PushLocalFavoritesChange) {
            return false
        }
        if (payload != other.payload) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return payload.hashCode()
    }

    override fun toString(): String {
        return "PushLocal(payload=$payload)"
    }
}
