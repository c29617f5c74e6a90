// Stand-in for the device vendor's identifier change observer, which exists only on that vendor's
// phones; no identifier ever changes here, so it observes nothing.
package unnamed

class IdentifierObserver
