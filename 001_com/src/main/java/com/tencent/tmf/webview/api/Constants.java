/*
 * Holds format strings and key names for the native-to-JS bridge. The templates are filled with
 * String.format and passed to a WebView's loadUrl as javascript: URLs. The string keys name fields
 * in the JSON exchanged with the page.
 */
package com.tencent.tmf.webview.api;

public class Constants {

    // JS函数格式
    public static final String JS_FUNC_FORMAT = "javascript:window.%s()";
    // JS函数带参数的格式，参数用单引号扩起来
    public static final String JS_FUNC_FORMAT_WITH_PARAMETERS = "javascript:window.%s('%s')";
    // JS消息通道初始化JSAPI
    public static final String JS_MSG_INIT = "javascript:handleMessageFromTcs('sys:init', %s)";
    // 通过JS消息通道回调js事件
    public static final String JS_MSG_CALLBACK = "javascript:handleMessageFromTcs('onCallback', %s)";
    /**
     * Builds an anonymous function that creates a DOM Event named by the first %s, sets the second
     * %s as its tmf property and dispatches it on document. The second argument is inserted as raw
     * script, so it must be a JS literal such as JSON text.
     */
    public static final String JS_MSG_EVENT_WITH_PARAMETERS = "javascript:(function(){var tmfevent=document.createEvent('Event');tmfevent.initEvent('%s');tmfevent.tmf=%s;document.dispatchEvent(tmfevent)})();";
    public static final String JS_MSG_BROADCAST = "javascript:handleMessageFromTcs('event:broadcast', %s)";

    // JS-SDK log设置，console控制台日志和alert弹窗日志
    public static final String JS_LOG_CONSOLE = "console";
    public static final String JS_LOG_ALERT = "alert";
    /**
     * TMFWebManager.initTmfJSBridge sends console as the log type when TMFWebConfig.DEBUG is set,
     * and this value otherwise.
     */
    public static final String JS_LOG_NONE = "none";

    // API调用消息前缀
    public static final String MESSAGE_INVOKE_PREFIX = "#js_invoke#";

    // API事件监听消息前缀
    public static final String MESSAGE_ON_PREFIX = "#js_on#";

    /**
     * invokeListener callback arguments
     */
    public static final String CALLBACK_ARG_NAME_SESSIONID = "sessionId";
    public static final String CALLBACK_ARG_NAME_RET = "ret";
    public static final String CALLBACK_ARG_NAME_ERR_MSG = "err_msg";
    public static final String CALLBACK_ARG_NAME_EVENTNAME = "eventName";
    public static final String CALLBACK_ARG_NAME_CALLBACKID = "callbackId";

    /**
     * invoke API publicParameters
     */
    public static final String ARG_NAME_LOG_TYPE = "logType";
    public static final String ARG_NAME_SESSIONID = "sessionId";

    /**
     * private error message
     */
    public static final String ERR_MSG_ENGINE_NOT_WORK = "system:jsapi engine starting, please try later";
    public static final String ERR_MSG_FUNCTION_NOT_EXIST = "system:function_not_exist";
    public static final String ERR_MSG_ERR_PARAMS = "tmdbridge:prase params error";
}
