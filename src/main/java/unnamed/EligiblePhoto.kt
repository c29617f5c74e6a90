/*
 * Pairs a photo with a roll id and roll name, and bases equality, hashing and text on all three
 * fields.
 */
package unnamed

import com.selrotec.data.model.Photo

class EligiblePhoto(val photo: Photo, val rollId: String, val rollName: String) {
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj !is EligiblePhoto) return false
        val other = obj as EligiblePhoto
        return this.rollId == other.rollId && this.rollName == other.rollName && this.photo == other.photo
    }

    override fun hashCode(): Int {
        val hash1 = this.rollId.hashCode()
        // Combines the field hashes with multiplier 31, using the same three fields that equals
        // compares.
        val result = hash1 * 31 + this.rollName.hashCode()
        return result * 31 + this.photo.hashCode()
    }

    override fun toString(): String {
        return "EligiblePhoto(rollId=" + rollId + ", rollName=" + rollName + ", photo=" + photo + ")"
    }
}
