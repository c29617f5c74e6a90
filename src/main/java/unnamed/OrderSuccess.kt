/*
 * Successful order outcome; toString prints it as Success(orderNo=...).
 */
package unnamed

data class OrderSuccess(val orderNo: String) : OrderResult() {
    override fun toString(): String = "Success(orderNo=$orderNo)"
}
