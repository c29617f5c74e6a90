/*
 * Lets this package refer to the SDK type com.alipay.sdk.m.w.a as BridgeSession.
 */
package unnamed

typealias BridgeSession = com.alipay.sdk.m.w.a
