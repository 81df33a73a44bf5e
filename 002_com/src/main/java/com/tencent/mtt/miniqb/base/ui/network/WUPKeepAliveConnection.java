package com.tencent.mtt.miniqb.base.ui.network;

/**
 * The keep-alive mode of the suggestion connection: the same framed stream, held open between
 * requests (the stream connection already keeps its socket, so the two differ only in name and
 * in the mode the caller records).
 */
public class WUPKeepAliveConnection extends WUPStreamConnection {
}
