package unnamed

import java.io.Serializable

/** A value kept for saving: [SerializableWrapper] when it can be serialized, else [NonSerializableWrapper]. */
interface ValueHolder2 {
    val value: Any?
}

class SerializableWrapper(override val value: Serializable) : ValueHolder2, Serializable

class NonSerializableWrapper(override val value: Any?) : ValueHolder2
