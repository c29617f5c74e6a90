/*
 * Gson type token for deserializing a generic list of strings.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListType : TypeToken<List<String>>()
