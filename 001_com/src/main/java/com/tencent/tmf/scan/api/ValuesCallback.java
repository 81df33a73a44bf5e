/*
 * A String callback slot that receives whole result lists through onResults.
 */
package com.tencent.tmf.scan.api;

import java.util.List;

public abstract class ValuesCallback implements ValueCallback<String> {
    @Override
    public void onResult(String value) {
    }

    public abstract void onResults(List<ScanResult> scanResults);
}
