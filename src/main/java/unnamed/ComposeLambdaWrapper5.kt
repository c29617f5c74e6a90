/*
 * Wraps a two-argument function and, depending on the byte kind, runs it either as composable
 * content or as the save step of a saver. Kind 0, kind 1 and any other unmatched value wrap the
 * content in a composable lambda and call it with the caller's Composer and changed flags. Kind 0
 * also provides a fixed body text style. Kinds 2 and 3 take p1 as a SaverScope and turn the
 * content's result into list form.
 */
package unnamed

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class ComposeLambdaWrapper5(val content: Function2<Any?, Any?, Any?>, val kind: Byte) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                // Menu item body: provides the menu text style to the wrapped content
                val menuItemContent: @Composable () -> Unit = {
                    val textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp, letterSpacing = 0.5.sp, fontWeight = FontWeight.Normal)
                    CompositionLocalProvider(LocalTextStyle.provides(textStyle)) {
                        // The wrapped content always gets 0 as its changed flags, not the caller's
                        // p2.
                        content(currentComposer, 0)
                    }
                }
                // A composable lambda runs as (Composer, changed flags)
                @Suppress("UNCHECKED_CAST")
                (menuItemContent as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
                return Unit
            }
            1 -> {
                val wrappedContent: @Composable () -> Unit = { content(currentComposer, 0) }
                @Suppress("UNCHECKED_CAST")
                (wrappedContent as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
                return Unit
            }
            2 -> {
                // listSaver: every item must be saveable; an empty list saves as null.
                val list = (content as (SaverScope, Any?) -> List<Any?>)(p1 as SaverScope, p2)
                for (item in list) {
                    // Null items skip the check; a non-saveable item makes require throw
                    // IllegalArgumentException.
                    if (item != null) require(p1.canBeSaved(item)) { "item can't be saved" }
                }
                // For example, [] returns null and [a, null] returns a new two-element ArrayList.
                return if (list.isNotEmpty()) ArrayList(list) else null
            }
            3 -> {
                // mapSaver: the map is flattened to key, value, key, value...
                val map = (content as (SaverScope, Any?) -> Map<String, Any?>)(p1 as SaverScope, p2)
                val list = mutableListOf<Any?>()
                // For example, {"a" to 1, "b" to 2} becomes ["a", 1, "b", 2]. An empty map gives
                // an empty list, not null, and values are not checked with canBeSaved.
                map.forEach { (key, value) ->
                    list.add(key)
                    list.add(value)
                }
                return list
            }
        }
        // Every kind other than 0–3 reaches this path, which behaves the same as kind 1.
        val themedContent: @Composable () -> Unit = { content(currentComposer, 0) }
        @Suppress("UNCHECKED_CAST")
        (themedContent as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
        return Unit
    }
}
