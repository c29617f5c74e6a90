/*
 * Gson type token that keeps the generic List<Any> type despite erasure.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ObjectListTypeToken : TypeToken<List<Any>>()
