// The page side of the app's bridge (EnterBridge): calls are queued and the app is told through a
// bridge URL; the app fetches the queue and answers each callbackId through _handleMessageFromNative.
(function () {
    if (window.EnterBridge) return;
    var queue = [], callbacks = {}, seq = 0, frame;
    function signal(url) {
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.documentElement.appendChild(frame);
        }
        frame.src = url;
    }
    window.EnterBridge = {
        callHandler: function (handlerName, params, callback) {
            var message = {handlerName: handlerName, params: typeof params === 'string' ? params : JSON.stringify(params || {})};
            if (callback) {
                message.callbackId = 'cb_' + (++seq) + '_' + new Date().getTime();
                callbacks[message.callbackId] = callback;
            }
            queue.push(message);
            signal('http://www.bridge.example/__QUEUE_MESSAGE__/');
        },
        _fetchQueue: function () {
            var json = JSON.stringify(queue);
            queue = [];
            signal('http://www.bridge.example/return/_fetchQueue/' + encodeURIComponent(json));
        },
        _handleMessageFromNative: function (json) {
            var message = typeof json === 'string' ? JSON.parse(json) : json;
            var callback = callbacks[message.responseId];
            if (callback) {
                delete callbacks[message.responseId];
                callback(message.responseData);
            }
        }
    };
})();
