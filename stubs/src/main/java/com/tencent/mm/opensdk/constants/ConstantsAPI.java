/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's pay service, not rebuilt): the chat app
 * is never installed here, so nothing is paid and no pay result ever arrives. */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
