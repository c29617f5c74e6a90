/*
 * Applies the app's font policy to TextViews: setStyledText sets a base typeface from the
 * requested FontWeight2, then covers the text with spans, splitting it into runs of ASCII letters
 * and digits versus all other characters. ASCII runs get one of the lazily loaded FontPolicy
 * typefaces, chosen by the weight's ordinal, while other runs get getTypeface of the weight.
 * Typefaces load through the application context, once per helper instance, on first use.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.widget.TextView

class TextTypefaceHelper(context: Context) {
    private val appContext = context.applicationContext

    private val regularTypeface by lazy { FontPolicy.getRegularTypeface(appContext) }
    private val mediumTypeface by lazy { FontPolicy.getMediumTypeface(appContext) }
    private val semiBoldTypeface by lazy { FontPolicy.getSemiBoldTypeface(appContext) }
    private val boldTypeface by lazy { FontPolicy.getBoldTypeface(appContext) }
    private val lightTypeface by lazy { FontPolicy.getLightTypeface(appContext) }
    private val italicTypeface by lazy { FontPolicy.getItalicTypeface(appContext) }

    fun setStyledText(textView: TextView, text: String, fontWeight: FontWeight2 = FontWeight2.Regular) {
        textView.typeface = getTypeface(fontWeight)
        textView.text = buildSpannedText(text, fontWeight)
    }

    /**
     * Only Regular is cached; other weights call FontPolicy.getWeightedTypeface each time, passing
     * the weight and 1 for italic, 0 otherwise.
     */
    fun getTypeface(fontWeight: FontWeight2): Typeface {
        return when (fontWeight) {
            FontWeight2.Regular -> regularTypeface
            else -> FontPolicy.getWeightedTypeface(appContext, fontWeight.weight, if (fontWeight.italic) 1 else 0)
        }
    }

    /**
     * Run boundaries fall where the ASCII alphanumeric test changes: "AB中c" gives spans [0,2),
     * [2,3) and [3,4). Empty text is returned unspanned.
     */
    fun buildSpannedText(text: String, fontWeight: FontWeight2): CharSequence {
        if (text.isEmpty()) return text
        val spannable = SpannableString(text)
        var spanStart = 0
        var lastIsAscii = isAsciiAlphanumeric(text[0])

        for (i in 1 until text.length) {
            val isAscii = isAsciiAlphanumeric(text[i])
            if (isAscii != lastIsAscii) {
                applySpan(lastIsAscii, fontWeight, spannable, spanStart, i)
                spanStart = i
                lastIsAscii = isAscii
            }
        }
        applySpan(lastIsAscii, fontWeight, spannable, spanStart, text.length)
        return spannable
    }

    private fun applySpan(
        isAscii: Boolean,
        fontWeight: FontWeight2,
        spannable: SpannableString,
        start: Int,
        end: Int,
    ) {
        val typeface = if (isAscii) {
            // Matching is by ordinal, so reordering FontWeight2 entries changes the typeface ASCII
            // runs get; an ordinal above 5 is reported through Logger2 and leaves that run
            // unspanned.
            when (fontWeight.ordinal) {
                0 -> mediumTypeface
                1 -> semiBoldTypeface
                2 -> boldTypeface
                3 -> lightTypeface
                4 -> italicTypeface
                5 -> boldTypeface
                else -> {
                    Logger2.failUnexpected()
                    return
                }
            }
        } else getTypeface(fontWeight)
        spannable.setSpan(CustomTypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Changes only the typeface; the existing text and spans stay.
     */
    fun applyRegular(textView: TextView) {
        textView.typeface = getTypeface(FontWeight2.Regular)
    }

    private fun isAsciiAlphanumeric(c: Char): Boolean = c in '0'..'9' || c in 'A'..'Z' || c in 'a'..'z'

    companion object {
        /** Sets [text] on [textView] in the regular weight. */
        @JvmStatic
        fun setRegularText(helper: TextTypefaceHelper, textView: TextView, text: String) {
            helper.setStyledText(textView, text, FontWeight2.Regular)
        }
    }
}
