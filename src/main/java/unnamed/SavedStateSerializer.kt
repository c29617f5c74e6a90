/*
 * Maps a Bundle to and from bundle-backed readers and writers. An empty key stands for the root
 * bundle itself, and any other key names a nested bundle entry.
 */
package unnamed

import android.os.Bundle

object SavedStateSerializer : SessionBridge {

    override val DESCRIPTOR: PluginGeneratedDescriptor = DescriptorUtils.buildClassDescriptor("androidx.savedstate.SavedState")
    /**
     * A reader of any other type is logged as an error and yields null instead of throwing.
     */
    override fun read(reader: LifecycleScopes): Any? = when {
        reader is BundleValueReader -> {
            if (reader.currentKey.isEmpty()) reader.state
            else BundleUtils.getBundleOrThrow(reader.currentKey, reader.state)
        }
        else -> {
            logError(SerializerErrors.errorCannotDeserialize(
                DESCRIPTOR.serialName, reader))
            null
        }
    }

    override fun accept(writer: BundleWriter, value: Any?) {
        // The cast runs before the writer is examined, so a null or non-Bundle value throws here.
        val bundle = value as Bundle
        when {
            writer is BundleWriter -> {
                // With an empty key, the entries are merged into the writer's bundle, and
                // same-named keys are overwritten.
                if (writer.key.isEmpty()) writer.bundle.putAll(bundle)
                else writer.bundle.putBundle(writer.key, bundle)
            }
            else -> logError(SerializerErrors.errorCannotSerialize(
                DESCRIPTOR.serialName, writer
            ))
        }
    }
}
