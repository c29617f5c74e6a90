// Stand-in for the Baidu security SDK's engine: the SDK is not served here. Only the unload flag
// that its thread pool reads is kept.
package com.baidu.mshield.x6;

public class EngineImpl {
    public static volatile boolean isUnload;
}
