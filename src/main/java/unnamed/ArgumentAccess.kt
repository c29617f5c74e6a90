package unnamed

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator

/**
 * Shared base of two kinds of helper, each subclass filling in one role:
 * - an insert adapter for one table ([createQuery] gives the INSERT, [bind] fills its arguments,
 *   [insert] runs it on a connection);
 * - a slide edge for views hidden by sliding ([getSizeWithMargin], [getOrientation], [animateSlide]).
 * Members of the role a subclass does not fill in are not to be called on it.
 */
abstract class ArgumentAccess {
    open fun createQuery(): String =
        throw UnsupportedOperationException("createQuery is not available on ${javaClass.simpleName}")

    open fun bind(statement: DbCursor, entity: Any?) {
        throw UnsupportedOperationException("bind is not available on ${javaClass.simpleName}")
    }

    /** Prepares this adapter's INSERT, binds [entity] to it and runs it once. */
    fun insert(connection: DatabaseConnection, entity: Any?) {
        val statement = connection.prepare(createQuery())
        try {
            bind(statement, entity)
            statement.step()
        } finally {
            statement.close()
        }
    }

    /** Inserts each of [entities] with one statement each. */
    fun insert(connection: DatabaseConnection, entities: Iterable<*>?) {
        if (entities == null) return
        for (entity in entities) {
            if (entity != null) insert(connection, entity)
        }
    }

    open fun getSizeWithMargin(view: View, marginLayoutParams: ViewGroup.MarginLayoutParams): Int =
        throw UnsupportedOperationException("getSizeWithMargin is not available on ${javaClass.simpleName}")

    open fun getOrientation(): Int =
        throw UnsupportedOperationException("getOrientation is not available on ${javaClass.simpleName}")

    open fun animateSlide(offset: Int, view: View): ViewPropertyAnimator =
        throw UnsupportedOperationException("animateSlide is not available on ${javaClass.simpleName}")

    companion object {
        /**
         * Called for every opened connection of the app database. The schema has no foreign keys
         * to switch on, so nothing is set up here.
         */
        @JvmStatic
        fun onConnectionOpened(connection: DatabaseConnection) {
        }

        /** The entry stored under [key], or null. */
        @JvmStatic
        fun <T> getArgument(map: androidx.collection.SparseArrayCompat<T>, key: Int): T? = map.get(key)

        /** A parameter row for the intro sheet, or null when [value] is missing or blank. */
        @JvmStatic
        fun parameterItemOrNull(title: String, value: String?): IntroParameterItem? {
            val text = value?.trim()
            if (text.isNullOrEmpty()) return null
            return IntroParameterItem(title = title, value = text)
        }

        /** Whether [productId] can name a purchasable product: present and free of whitespace. */
        @JvmStatic
        fun isValidProductId(productId: String?): Boolean = productId != null && productId.none { it.isWhitespace() }
    }
}
