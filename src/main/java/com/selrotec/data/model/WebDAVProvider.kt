/*
 * Server kinds an account may be tagged with, each with a label.
 */
package com.selrotec.data.model

enum class WebDAVProvider(val displayName: String) {
    GENERIC("通用 WebDAV"),
    SYNOLOGY("群晖 (Synology)"),
    ALIST("Alist"),
    NUTSTORE("坚果云"),
    JIANGUOYUN("坚果云"),
    INFUSE("Infuse / Other")
}
