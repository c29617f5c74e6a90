/*
 * Pairs a title with its value text, compared by both fields.
 */
package unnamed

data class IntroParameterItem(val title: String, val value: String)
