/* Stand-in for the performance SDK (QAPM): pass-through, records nothing. */
package com.tencent.qapmsdk.impl.instrumentation;

public class QAPMTraceEngine {
    public static void startTracing(String name) {
    }
}
