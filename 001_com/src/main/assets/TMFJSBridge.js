(function () {
    /* The container's page side: tmf.invoke(funcName, parameters, callback) calls a native JS API through
       JsInterface.onInvoke, tmf.on(eventName, callback) listens for broadcasts, tmf.callback(fn) gives a lasting
       {funcId, sessionId} for APIs that answer more than once; native answers through handleMessageFromTcs(type,
       payload). Injected with loadUrl("javascript:..."): no line comments, no percent sign. */
    if (window.tmf && window.tmf.bridgeReady) {
        return;
    }
    var callbacks = {};
    var lasting = {};
    var listeners = {};
    var nextCallbackId = 1;
    var sessionId = String(new Date().getTime());
    var logType = 'none';

    function log(message) {
        if (logType === 'console') {
            console.log('[TMFJSBridge] ' + message);
        } else if (logType === 'alert') {
            alert(message);
        }
    }

    function send(prefix, message) {
        log(prefix + JSON.stringify(message));
        window.JsInterface.onInvoke(prefix + JSON.stringify(message));
    }

    window.tmf = {
        bridgeReady: true,
        invoke: function (funcName, parameters, callback) {
            var callbackId = nextCallbackId++;
            if (typeof callback === 'function') {
                callbacks[callbackId] = callback;
            }
            send('#js_invoke#', {funcName: funcName, parameters: parameters || {}, callbackId: callbackId, sessionId: sessionId});
        },
        callback: function (callback) {
            var funcId = nextCallbackId++;
            lasting[funcId] = callback;
            return {funcId: funcId, sessionId: sessionId};
        },
        on: function (eventName, callback) {
            listeners[eventName] = callback;
            send('#js_on#', {eventName: eventName, sessionId: sessionId});
        }
    };

    window.handleMessageFromTcs = function (type, payload) {
        if (typeof payload === 'string') {
            payload = JSON.parse(payload);
        }
        payload = payload || {};
        if (type === 'sys:init') {
            logType = payload.logType || 'none';
            log('init');
        } else if (type === 'onCallback') {
            var callback = callbacks[payload.callbackId];
            delete callbacks[payload.callbackId];
            if (payload.callbackId === undefined) {
                callback = lasting[payload.funcId];
            }
            if (callback) {
                callback(payload);
            }
        } else if (type === 'event:broadcast') {
            var listener = listeners[payload.eventName];
            if (listener) {
                listener(payload);
            }
        }
    };
})();
