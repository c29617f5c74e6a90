/*
 * Marks a product as being created; equality and hash use only productId, so states with equal ids
 * are equal and hash alike.
 */
package unnamed

class CreatingProductState(
  val productId: String,
) : AppUtils3() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreatingProductState) return false

    if (productId != other.productId) return false

    return true
  }

  override fun hashCode(): Int {
    return productId.hashCode()
  }

  override fun toString(): String {
    return "Creating(productId=" + productId + ")"
  }
}
