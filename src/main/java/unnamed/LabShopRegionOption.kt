/*
 * Pairs one lab shop region code with the name shown for it.
 */
package unnamed

data class LabShopRegionOption(
	val code: String,
	val displayName: String,
)
