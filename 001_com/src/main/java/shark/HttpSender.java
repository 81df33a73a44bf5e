/*
 * Sends one request body over HttpURLConnection, trying a list of URLs in order, and returns 0 or
 * an error code. sendData3 runs at most three attempts. Each attempt picks a pending redirect URL
 * or the next list URL, connect builds the connection, doSend2 writes the body and reads the
 * reply, and disconnect closes it. The connection, redirectUrl and redirectTimes fields carry
 * state between these steps and across calls. sendData3 is synchronized so that only one send uses
 * these fields at a time.
 */
package shark;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.SDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 通过HttpURLConnection发送数据包
 */

public final class HttpSender {
    //#######################################################################
    //#region 1. 属性与依赖

    private static String TAG = "HttpNetwork";

    private HttpURLConnection connection;
    private String method = "POST";
    /**
     * Set by doSend2 from the Location header of a redirect response and consumed on the next pass
     * of sendData3. It is cleared by any non-redirect response.
     */
    private String redirectUrl; // 如果不为空，需要使用新的redirectUrl发送数据包
    /**
     * doSend2 resets this to 0 on every non-redirect response, so the limit counts consecutive
     * redirects. Because it is a field, the count survives across sendData3 calls.
     */
    private int redirectTimes; // 记录重定向次数，每个主机连接默认只做一次重定向
    /**
     * Only builder.detectNetworkEnable is read, to decide whether a failed attempt checks for
     * Wi-Fi approval.
     */
    private SharkImpl config;
    /**
     * Connect timeouts in milliseconds, indexed by attempt number; attempts beyond the table reuse
     * the last entry.
     */
    private static final int[] timeouts = {4000, 8000, 16000};
    private ISharkOutlet outlet;

    //#endregion
    //
    //########################################################################
    //#region 2. 构造与初始化

    public HttpSender(Context context, ISharkOutlet o, SharkImpl config) {
        this.redirectTimes = 0;
        this.outlet = o;
        this.config = config;
    }

    //#endregion
    //
    //########################################################################
    //#region 3. 内部业务方法



    /**
     * 建立Http连接，网络类型为3时使用proxy
     */
    @TargetApi(23)
    private int connect(String httpUrl, Network network, int timeout) {
        SharkLog.i(TAG, "[shark_http]start(), url: " + httpUrl + ", timeout: " + timeout);
        // Returns 0 when the connection object is configured; otherwise it returns a negative
        // code. The codes are -510000 for a malformed URL, -220000 when no network is reported,
        // and one code per exception family below.
        int ret = 0;
        URL url;
        try {
            url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            SharkLog.e(TAG, "[shark_e][shark_http]start() MalformedURLException e:" + e.toString());
            return -510000;
        }
        try {
            int networkType = NetworkUtil3.getNetworkType();
            if (0 == networkType) {
                SharkLog.w(TAG, "[shark_w][shark_http]start() no network");
                return -220000;
            }
            if (3 == networkType) { // 需要通过代理接入
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved(NetworkUtil3.getProxyHost(), NetworkUtil3.getProxyPort()));
                // With a given Network, API 23 and above pass the proxy to
                // Network.openConnection(URL, Proxy), an overload added at that level. Below 23
                // the Network connection is opened without the proxy.
                if (null != network){
                    if (SDKUtil.getSDKVersion() >= 23){
                        connection = (HttpURLConnection) network.openConnection(url, proxy);
                    } else {
                        connection = (HttpURLConnection) network.openConnection(url);
                    }
                }else{
                    connection = (HttpURLConnection) url.openConnection(proxy);
                }
            } else {
                if (null != network){
                    connection = (HttpURLConnection) network.openConnection(url);
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
            }
            // The read timeout is fixed at 60 seconds, while the connect timeout grows with each
            // attempt, following the table in sendData3.
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(timeout);
            if (SDKUtil.getSDKVersion() < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
            connection.setUseCaches(false);
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("Cache-Control", "no-cache");
            // Redirects are not followed by the connection itself, so doSend2 can see the 3xx code
            // and the Location header and hand them to sendData3.
            connection.setInstanceFollowRedirects(false);
            // Only "GET" (in any case) is treated specially; every other method value is sent as a
            // POST of binary data with output enabled.
            if ("GET".equalsIgnoreCase(method)) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
            }
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so it must be caught before the
            // IOException clause to keep its own code.
            ret = -520000;
            SharkLog.d(TAG, "[shark_e] start(), exception: ", e);
        } catch (IllegalArgumentException e) {
            ret = -240000;
            SharkLog.d(TAG, "[shark_e] start(), exception: ", e);
        } catch (SecurityException e) {
            ret = -440000;
            SharkLog.d(TAG, "[shark_e] start(), exception: ", e);
        } catch (IOException e) {
            ret = -140000;
            SharkLog.d(TAG, "[shark_e] start(), exception: ", e);
        } catch (Exception e) {
            ret = -150000;
            SharkLog.d(TAG, "[shark_e] start(), exception: ", e);
        }
        return ret;
    }

    /**
     * 利用HttpURLConnection发送数据包
     *
     * @param sender
     *            发送任务，用于判断超时并标记连接状态
     * @param tolerantBytes
     *            要发送的数据包
     * @param tmpRecvBytes
     *            接收到的数据
     * @param connectedNetwork
     *            连接使用的网络，可为空
     * @param httpUrls
     *            按顺序尝试的url列表
     * @return 0表示成功，否则为错误码
     */
    final synchronized int sendData3(SharkNetwork.SharkSend sender, byte[] tolerantBytes, AtomicReference<byte[]> tmpRecvBytes, Network connectedNetwork, List<String> httpUrls) {
        SharkLog.i(TAG, "[shark_http]sendData()");
        int ret = -1;
        // A null body, sender or URL list, or an empty URL list, returns -10 before any connection
        // is made.
        if (null == tolerantBytes || null == sender || null == httpUrls || httpUrls.size() == 0) {
            return -10;
        }
        // init
        int urlIndex = 0;
        int timeoutsLastIndex = timeouts.length - 1;
        // 最多发送3次数据包
        // 1，http连接异常或响应错误，则更换url，url用完时结束
        // 2，遇到重定向时，不参与urlIndex计数
        for (int i = 0; i < 3; i++) {
            // Each pass checks the network and the sender's deadline, picks a URL, connects,
            // sends, disconnects, then decides whether to retry.
            String curUrl = null;
            // 发包前判断网络
            if (NetworkUtil3.getNetworkType() == 0) {
                SharkLog.w(TAG, "[shark_w][shark_http]sendData()， no network");
                return -220000;
            }
            // 检查发送是否超时
            if (sender.isTimeout()) {
                SharkLog.i(TAG, "[shark_http][time_out]sendData(), send time out");
                return -17;
            }
            // 如果准备需要重定向，根据重定向次数是否超限，判定选取重定向url，还是通过urlIndex选域名
            if (!TextUtils.isEmpty(redirectUrl)) {
                // Only one redirect is taken in a row. If a second one arrives, it is dropped and
                // urlIndex advances, so the next list URL is tried instead.
                if (redirectTimes < 1) {
                    curUrl = redirectUrl;
                    redirectUrl = null;
                    redirectTimes++;
                    SharkLog.w(TAG, "[shark_w][shark_http_redirect]sendData(), , mRedirectTimes: " + redirectTimes + ", allow use redirect url: " + curUrl);
                } else { // 如果重定向次数超限，忽略重定向，换下一个url
                    SharkLog.w(TAG, "[shark_w][shark_http_redirect]sendData(), redirect times over limit, try next url, ignored redirectUrl url: " + redirectUrl);
                    redirectUrl = null;
                    urlIndex++;
                }
            }
            // When no redirect URL was taken, the next list URL is used. Running past the end of
            // the list ends the loop and returns the previous attempt's ret, or -1 if no attempt
            // ran.
            if (TextUtils.isEmpty(curUrl)) {
                if (urlIndex > httpUrls.size() - 1) { // 以上两步操作都可能使得url下标超限
                    break;
                }
                curUrl = httpUrls.get(urlIndex);
            }
            // 连接检查
            int timeout = i < timeoutsLastIndex ? timeouts[i] : timeouts[timeoutsLastIndex];
            ret = connect(curUrl, connectedNetwork, timeout);
            SharkLog.i(TAG, "[shark_http_connect][shark_http]start(), ret: " + ret + " httpUrl: " + curUrl);
            if (ret == 0) { // 连接成功，发送数据
                // The sender is marked as connected once any connection is set up, even if the
                // send that follows fails.
                sender.connected = true;
                ret = doSend2(tolerantBytes, tmpRecvBytes);
            }
            // 断开连接，至此完成一次数据包的发送
            disconnect();
            // -60000 skips the urlIndex increment so that the redirect target is tried next, but
            // it still uses one of the three passes. Example with URLs [A, B]: A answers 302 to L,
            // and pass 1 sends to L. If L then fails with -140000, pass 2 sends to B with a 16000
            // ms timeout.
            if (ret == -60000) { // 需要重定向，不参与urlIndex计数
                continue;
            } else if (ret == 0 || ret == -220000) {
                SharkLog.i(TAG, "[shark_http]sendData()，发包成功或无网络，不用重试， ret: " + ret);
                break;
            } else if (config.builder.detectNetworkEnable && NetworkUtil3.needWifiApprove2("http send")) { // 需要wifi认证，不重试
                ret = -160000;
                SharkLog.w(TAG, "[shark_http]sendData()，需要wifi认证，不重试");
                break;
            }
            // Any other result moves on to the next URL. This includes -900000 for a redirect
            // without a Location header and any HTTP status code other than 200.
            urlIndex++;
        }
        SharkLog.i(TAG, "[shark_http]sendData()，ret: " + ret);
        return ret;
    }

    /**
     * 发送数据包，并接收返回数据
     *
     * @return 0表示成功，-60000表示需要重定向，否则为错误码或http响应码
     */
    private int doSend2(byte[] tolerantBytes, AtomicReference<byte[]> tmpRecvBytes) {
        SharkLog.i(TAG, "[shark_http]doSend()");
        // Only reached after connect returned 0; -10000 covers a connection that is missing
        // anyway.
        if (null == connection) {
            return -10000;
        }
        if (!"GET".equalsIgnoreCase(method)) {
            // The length header is set from the body size for POST. It must be set before
            // getOutputStream, which starts the request.
            connection.setRequestProperty("Content-length", "" + tolerantBytes.length);
        }
        int ret = 0;
        try {
            SharkLog.i(TAG, "[shark_http]doSend(), bf [http send] bytes: " + tolerantBytes.length);
            // 发送消息
            OutputStream os = connection.getOutputStream();
            os.write(tolerantBytes);
            os.flush();
            os.close();
            SharkLog.i(TAG, "[shark_flow][shark_http]doSend(), af [http send] bytes: " + tolerantBytes.length);
            // 接收消息
            int responseCode = connection.getResponseCode();
            SharkLog.i(TAG, "[shark_http]doSend(), responseCode: " + responseCode + ", HeaderFields: " + connection.getHeaderFields());
            // Codes 300 to 303, 307 and 308 count as redirects. Any other code clears the redirect
            // state, which allows the next redirect again.
            boolean redirect = (responseCode >= 300 && responseCode <= 303) || responseCode == 307 || responseCode == 308;
            if (!redirect) { // 无需重定向，清空重定向信息，重置重定向次数
                redirectUrl = null;
                redirectTimes = 0;
            } else { // 需要重定向，保存重定向地址
                redirectUrl = getRedirectUrl2();
                SharkLog.w(TAG, "[shark_http_redirect]doSend()，need redirect, \nresponseCode  : " + responseCode + "\nmRedirectUrl  : " + redirectUrl);
                // A redirect without a Location header gives -900000. sendData3 treats this as an
                // ordinary failure and moves on to the next URL.
                if (TextUtils.isEmpty(redirectUrl)) {
                    return -900000;
                }
                return -60000;
            }
            // 非200直接返回响应码
            if (responseCode != HttpURLConnection.HTTP_OK) {
                SharkLog.w(TAG, "[shark_w][shark_http_redirect]doSend()，http responseCode: " + responseCode);
                // A non-200 status is returned as is, so the same int carries either a positive
                // HTTP status or a negative error code.
                return responseCode;
            }
            // 检查服务器返回的 header
            String serverHeader = connection.getHeaderField("Server");
            SharkLog.i(TAG, "[shark_http]doSend(), HeaderField 'Server': " + serverHeader);
            // Both Server header checks only log; a missing or different value does not change the
            // result.
            if (TextUtils.isEmpty(serverHeader)) {
                SharkLog.w(TAG, "[shark_e][shark_http]doSend(), Warning ignored: 'Server' in header is empty: " + serverHeader);
            }
            if (!"QBServer".equals(serverHeader)) {
                SharkLog.w(TAG, "[shark_e][shark_http]doSend(), Warning ignored: 'Server' in header not equals 'QBServer': " + serverHeader);
            }
            // 获取数据内容
            byte[] recvMsg = readAll(connection.getInputStream());
            // readAll wraps read failures in a RuntimeException. That exception lands in the final
            // Exception clause as -150000, and tmpRecvBytes is left unchanged.
            tmpRecvBytes.set(recvMsg);
            if (null != recvMsg){ SharkLog.i(TAG, "[shark_flow][shark_http]doSend(), [http receive] bytes: " + recvMsg.length);}
        } catch (UnknownHostException e) {
            ret = -70000;
            SharkLog.d(TAG, "[shark_e]doSend(), UnknownHostException: ", e);
        } catch (IllegalAccessError e) {
            ret = -80000;
            SharkLog.d(TAG, "[shark_e]doSend(), IllegalAccessError: ", e);
        } catch (IllegalStateException e) {
            ret = -90000;
            SharkLog.d(TAG, "[shark_e]doSend(), IllegalStateException: ", e);
        } catch (ProtocolException e) {
            ret = -100000;
            SharkLog.d(TAG, "[shark_e]doSend(), ProtocolException: ", e);
        } catch (ConnectException e) {
            // The code comes from ESharkCode.getNetworkErrCode, given the exception text and a
            // per-type default.
            ret = ESharkCode.getNetworkErrCode(e.toString(), -500000);
            SharkLog.d(TAG, "[shark_e]doSend(), ConnectException: ", e);
        } catch (SocketException e) {
            ret = ESharkCode.getNetworkErrCode(e.toString(), -420000);
            SharkLog.d(TAG, "[shark_e]doSend(), SocketException: ", e);
        } catch (SecurityException e) {
            ret = ESharkCode.getNetworkErrCode(e.toString(), -440000);
            SharkLog.d(TAG, "[shark_e]doSend(), SecurityException: ", e);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is not a SocketException, so the earlier clause does not take
            // it. It is caught here, before its superclass IOException, so that it gets -120000.
            ret = -120000;
            SharkLog.d(TAG, "[shark_e]doSend(), SocketTimeoutException: ", e);
        } catch (IOException e) { // IOException是大部分异常的父类
            ret = -140000;
            SharkLog.d(TAG, "[shark_e]doSend(), IOException: ", e);
        } catch (Exception e) {
            ret = -150000;
            SharkLog.d(TAG, "[shark_e]doSend(), Exception: ", e);
        }
        return ret;
    }

    /**
     * 从连接中读取数据包，读到-1，表示结束。
     * <p>
     * If no byte is available because the end of the stream has been reached, the value -1 is returned.
     * </p>
     * <p>
     * This method blocks until input data is available, the end of the stream is detected, or an exception is thrown.
     * </p>
     */

    private byte[] readAll(InputStream input) {
        // Reads in 2 KB chunks until read returns -1, so it blocks until the body ends or an error
        // occurs. An empty body yields a zero-length array.
        byte[] buffer = new byte[1024 * 2];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int readCount = 0; (readCount = input.read(buffer)) != -1;) {
                out.write(buffer, 0, readCount);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("get Bytes from inputStream when read buffer: " + e.getMessage());
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                SharkLog.d(TAG, "", e);
            }
        }
    }

    /**
     * 停止Http连接
     *
     * @return 是否执行了停止操作
     */
    private boolean disconnect() {
        SharkLog.i(TAG, "[shark_http]stop()");
        if (null == connection) {
            return false;
        }
        try {
            connection.disconnect();
            // Nulling the field lets doSend2's null check detect a missing connection.
            connection = null;
        } catch (Throwable e) {
            // 忽略断开连接时的异常
        }
        return true;
    }

    private String getRedirectUrl2() {
        try {
            // Returns null if the header is absent or if reading it throws.
            return connection.getHeaderField("Location");
        } catch (Exception e) {
            SharkLog.d(TAG, "[shark_e]getRedirectUrl(), e: " + e, e);
        }
        return null;
    }

    //#endregion

    public interface ResultListener {
        public void onResult(int errCode, byte[] result);
    }
}
