package com.selrotec.data.remote.sync

/** One photo key the server rewrote during a push; nothing reads its fields yet. */
class PhotoKeyRewriteDto
