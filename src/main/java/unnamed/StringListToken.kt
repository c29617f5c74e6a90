/*
 * Gson TypeToken subclass that captures the generic type List<String?> for deserializing JSON.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListToken : TypeToken<List<String?>?>()
