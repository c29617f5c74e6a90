/*
 * StatisticHolder is another name for the same type, BridgeSession.
 */
package unnamed

typealias StatisticHolder = BridgeSession
