/*
 * Captures the generic type List<String> so Gson can deserialize lists of strings.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListTypeToken5 : TypeToken<List<String>>()
