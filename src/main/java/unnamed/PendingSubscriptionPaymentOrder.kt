/*
 * PendingSubscriptionPaymentOrder is another name for PendingOrderInfo, the same type.
 */
package unnamed

typealias PendingSubscriptionPaymentOrder = PendingOrderInfo
