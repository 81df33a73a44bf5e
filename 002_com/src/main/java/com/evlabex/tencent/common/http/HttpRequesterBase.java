package com.evlabex.tencent.common.http;

/**
 * The requester on HttpURLConnection (the downloader switches between the two kinds after a failure).
 */
public class HttpRequesterBase extends Requester {
}
