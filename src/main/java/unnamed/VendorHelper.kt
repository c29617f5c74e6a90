/*
 * An alias for an SDK class, so callers need not spell its package.
 */
package unnamed

typealias VendorHelper = com.alipay.sdk.m.c.b
