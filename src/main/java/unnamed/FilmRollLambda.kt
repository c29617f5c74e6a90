/*
 * A single-method lambda whose behaviour is picked by kind. Kinds 0 and 1 always throw. Kind 2
 * returns a copy of the photo with its shooting date set to the Date held in ref, so null clears
 * it. Any other kind tests whether a key is absent.
 */
package unnamed

import android.os.Bundle
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.Photo
import java.util.Date
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

class FilmRollLambda(
    val ref: Ref.ObjectRef<Any?>,
    val kind: Byte,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind.toInt()) {
        0 -> throw UnsupportedOperationException("library-internal: FlowLayoutKt.d")
        1 -> throw UnsupportedOperationException("library-internal: FlowLayoutKt.f")
        2 -> {
            val photo = p1 as Photo
            val intValue = NativeFilmRollDetailActivity.UNSET
            photo.copy(shootingDate = ref.element as Date?)
        }
        else -> {
            val str = p1 as String
            val element = ref.element
            // True when ref is empty or its Bundle lacks the key. For example, a Bundle holding
            // only "a" gives false for "a" and true for "b".
            element == null || !(element as Bundle).containsKey(str)
        }
    }
}
