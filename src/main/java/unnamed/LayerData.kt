/*
 * Pairs a key with string pairs; toString prints it as Layer.
 */
package unnamed

data class LayerData(
    val key: String,
    val values: List<Pair<String?, String>>,
) {
    override fun toString(): String = "Layer(key=$key, values=$values)"
}
