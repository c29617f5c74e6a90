package unnamed

/** The diagnostics state the photo viewer creates once its services are injected; it holds nothing yet. */
class DiagnosticsState
