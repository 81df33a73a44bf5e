package com.evlabex.tencent.common.http;

/**
 * The second kind of requester the downloader falls back to; here it runs on the same connection code.
 */
public class HttpClientRequesterBase extends Requester {
}
