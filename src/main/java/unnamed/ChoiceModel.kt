/*
 * Immutable choice with a label, a value and a shop-preferred flag, used as an ItemKey. Equality,
 * hashing and text form all depend on exactly those three fields.
 */
package unnamed

data class ChoiceModel(
    val label: String,
    val value: String,
    val shopPreferred: Boolean,
) : ItemKey() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ChoiceModel) {
            return false
        }
        if (label !=
            other.label
        ) {
            return false
        }
        if (value !=
            other.value
        ) {
            return false
        }
        return shopPreferred ==
            other.shopPreferred
    }

    override fun hashCode(): Int {
        var result = label.hashCode()
        // Folds each field in with multiplier 31, over the same fields equals compares, so equal
        // models hash alike.
        result = 31 * result + value.hashCode()
        result = 31 * result + shopPreferred.hashCode()
        return result
    }

    override fun toString(): String = "Model(label=$label, value=$value, shopPreferred=$shopPreferred)"
}
