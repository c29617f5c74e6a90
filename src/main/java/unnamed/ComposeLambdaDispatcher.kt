/*
 * Implements one two-argument function object whose behaviour is chosen by a stored byte, so many
 * call sites can share a single class. Each call goes through invoke, which switches on that byte.
 * Some kinds throw UnsupportedOperationException. The rest pass both arguments to runContent,
 * which emits a fixed piece of Compose UI such as a text label, an icon or a badge image. The
 * first argument must be a Composer and the second an Int of change flags, because runContent
 * casts them to those types before running the content.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selrotec.R

/**
 * Shared two-argument lambda body; [kind] selects which saver, helper or composable content runs.
 */
class ComposeLambdaDispatcher(
  val kind: Byte,
) : (Any, Any) -> Any? {
  /**
   * The byte is widened to Int before matching, so every value from -128 to 127 reaches exactly
   * one branch, and any value not listed here falls to else.
   */
  override fun invoke(p1: Any, p2: Any): Any? =
    when (kind.toInt()) {
      // Kinds 0 through 8, 10 and 11 never return: each throws UnsupportedOperationException with
      // a message naming the operation, so choosing one of these kinds fails at call time instead
      // of composing anything.
      0 -> throw UnsupportedOperationException("library-internal: AnchoredDraggableState.Saver")
      1 -> throw UnsupportedOperationException("library-internal: AnchoredDraggableState.Saver")
      2 -> throw UnsupportedOperationException("library-internal: AnchoredDraggableState.Saver")
      3 -> throw UnsupportedOperationException("library-internal: AnchoredDraggableState.Saver")
      4 -> throw UnsupportedOperationException("library-internal: Arrangement alignment")
      5 -> throw UnsupportedOperationException("library-internal: BottomAppBarState.Saver")
      6 -> throw UnsupportedOperationException("library-internal: CarouselPagerState.Saver")
      7 -> throw UnsupportedOperationException("library-internal: CarouselState.Saver")
      8 -> throw UnsupportedOperationException("library-internal: CombinedContext.toString")
      // Every runContent branch returns Unit, so for content kinds the nullable Any result of
      // invoke carries no value.
      9 -> runContent(p1, p2) {
        Text("\u5185\u6d4b\u7248\u5373\u5c06\u8fc7\u671f")
      }
      10 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$CompositionKt")
      11 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$CompositionKt")
      // Kinds 12 and 22 pass empty content, so they compose nothing but still go through the same
      // cast and call as the other content kinds.
      12 -> runContent(p1, p2) {}
      13 -> runContent(p1, p2) {
        Icon(painterResource(R.drawable.panorama_20px), null)
      }
      14 -> runContent(p1, p2) {
        Text("\u88c1\u8fb9")
      }
      15 -> runContent(p1, p2) {
        Icon(painterResource(R.drawable.crop_20px), null)
      }
      16 -> runContent(p1, p2) {
        Text("\u8bbe\u5907\u4e0b\u7ebf\u901a\u77e5", fontWeight = FontWeight.Bold)
      }
      // The badge is drawn 12 dp tall with a null content description, so accessibility services
      // treat it as decorative.
      17 -> runContent(p1, p2) {
        Image(
          painter = painterResource(R.drawable.pro_badge),
          contentDescription = null,
          modifier = Modifier.height(12.dp),
        )
      }
      18 -> runContent(p1, p2) {
        Text("\u4fee\u6539\u6240\u6709\u80f6\u5377")
      }
      19 -> runContent(p1, p2) {
        Text("\u8be5\u578b\u53f7\u6240\u6709\u80f6\u5377\u7684\u5c01\u9762\u90fd\u4f1a\u88ab\u6539\u6210\u5f53\u524d\u5c01\u9762\uff0c\u4e4b\u540e\u65b0\u5efa\u7684\u80f6\u5377\u4e5f\u4f1a\u9ed8\u8ba4\u4f7f\u7528\u8be5\u5c01\u9762\u3002")
      }
      20 -> runContent(p1, p2) {
        Text("\u9700\u8981 Selrotec PRO")
      }
      21 -> runContent(p1, p2) {
        Text("\u4f7f\u7528\u975e\u9ed8\u8ba4\u5c01\u9762\u4e3a Selrotec PRO \u4e13\u4eab\uff0c\u5f00\u901a\u4f1a\u5458\u540e\u53ef\u4f7f\u7528\u3002")
      }
      22 -> runContent(p1, p2) {}
      23 -> runContent(p1, p2) {
        Text("\u4f7f\u7528\u8be5\u5c01\u9762")
      }
      // Kinds 20, 24 and 25 emit the same text independently, so editing one of these labels
      // leaves the other two unchanged.
      24 -> runContent(p1, p2) {
        Text("\u9700\u8981 Selrotec PRO")
      }
      25 -> runContent(p1, p2) {
        Text("\u9700\u8981 Selrotec PRO")
      }
      26 -> runContent(p1, p2) {
        Text("\u5f53\u524d\u80f6\u5377\u4e3a Selrotec PRO \u4e13\u5c5e\uff0c\u521b\u5efa\u540e\u5bfc\u5165\u7167\u7247\u9700\u8981 PRO\u3002")
      }
      27 -> runContent(p1, p2) {
        // The box fills all the space it is given and centres one line of secondary-coloured text,
        // and longer text is cut off with an ellipsis instead of wrapping.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          Text(
            "\u751f\u6210\u5b8c\u6210\u540e\u53ef\u4fdd\u5b58",
            modifier = Modifier.padding(horizontal = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
      }
      28 -> runContent(p1, p2) {
        Text("PRO \u6388\u6743\u8bbe\u5907", fontWeight = FontWeight.Medium)
      }
      else -> runContent(p1, p2) {
        // The else branch catches every kind from 29 to 127 and every negative byte. For example,
        // kind 29 and kind -1 both compose a back-arrow icon that uses this string as its content
        // description.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "\u8fd4\u56de")
      }
    }

  /** Runs composable content with the composer and change flags this function was invoked with. */
  @Suppress("UNCHECKED_CAST")
  private fun runContent(composer: Any, changed: Any, content: @Composable () -> Unit): Unit =
    (content as (Composer, Int) -> Unit)(composer as Composer, changed as Int)
}
