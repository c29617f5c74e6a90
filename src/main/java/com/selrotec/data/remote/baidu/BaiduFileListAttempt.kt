package com.selrotec.data.remote.baidu

/** The attempt numbers from [estimatedStart] up to [endExclusive]. */
class BaiduFileListAttempt(private val estimatedStart: Int, private val endExclusive: Int) : Iterable<Int> {
    override fun iterator(): Iterator<Int> = (estimatedStart until endExclusive).iterator()
}
