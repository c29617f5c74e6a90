/*
 * A property reference whose get returns the simple class name of the bound receiver, for example
 * "String" for a String receiver.
 */
package unnamed

import kotlin.jvm.internal.PropertyReference0Impl

class ReceiverClassNameProperty(boundReceiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) : PropertyReference0Impl(boundReceiver, owner, name, signature, flags) {
    override fun get(): Any? = this.receiver.javaClass.simpleName
}
