/*
 * Anonymous `TypeToken` subclass that captures `List<String>`, so Gson keeps the element type.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListTypeToken4 : TypeToken<List<String>>()
