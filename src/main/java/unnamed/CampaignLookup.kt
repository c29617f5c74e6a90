/*
 * Another name for SelrotecUtils3, the holder of the back-fill scheduling call.
 */
package unnamed

typealias CampaignLookup = SelrotecUtils3
