package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ReadOnlyQuery(val database: ActivityRetainedComponentBuilderImpl, val sql: String, val mode: Byte) : Lambda<Any>(0), Function0<Any> {

   override fun invoke(): Any {
      return when (mode.toInt()) {
         // Mode 0 opens the connection and switches it to read-only.
         0 -> {
            val connection = database.open(sql)
            MspHelper.executeAndClose(connection, "PRAGMA query_only = 1")
            connection
         }
         else -> database.open(sql)
      }
   }
}
