/*
 * A callback type that receives an IntentSenderRequest and returns nothing.
 */
package unnamed

import androidx.activity.result.IntentSenderRequest

typealias ActvelySignalingStore = (IntentSenderRequest) -> Unit
