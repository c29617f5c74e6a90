package unnamed

/** Work started on its own thread from SelrotecApp.onCreate; kind 1 scans the system font directories for the device's font profile ahead of first use. */
class StartupTask(private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            cachedProfile?.let { findSystemFontFile(it) }
        }
    }
}
