package com.tencent.tbs.common.http;

import com.evlabex.tencent.common.http.MttRequestBase;

/**
 * An HTTP request of the web core's base module: the shared request with no additions.
 */
public class MttRequest extends MttRequestBase {
}
