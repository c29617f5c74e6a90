/*
 * Page state pairing a lens model with a selected flag; equality and hash use both fields.
 */
package unnamed

import com.selrotec.data.model.LensModelDto

internal class LensSelection(val lens: LensModelDto, val selected: Boolean) : PageState() {
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is LensSelection) {
                return false
            }
            return lens == other.lens && selected == other.selected
        }
        return true
    }

    override fun hashCode(): Int {
        // Lens hash 10 with selected true, whose hash is 1231, gives 310 + 1231 = 1541.
        return (lens.hashCode() * 31) + selected.hashCode()
    }

    override fun toString(): String {
        return "Lens(lens=" + this.lens + ", selected=" + this.selected + ")"
    }
}
