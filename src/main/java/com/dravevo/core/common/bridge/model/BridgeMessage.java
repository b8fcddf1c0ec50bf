/*
 * Models one message passed between the web page and native code, read from a JSON array and
 * written back as a JSON object string. parseMessages builds instances from the page's queue text.
 * toJsonString serialises one, embedding params and responseData as nested objects when they parse
 * as JSON objects and as quoted strings otherwise.
 */
package com.dravevo.core.common.bridge.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMessage {
    // 信息编号
    private String callbackId;
    // java端响应id
    private String responseId;
    // 响应的数据
    private String responseData;
    // 请求参数
    private String params;
    // 调用的方法名称
    private String handlerName;

    /**
     * 转换json格式的messages
     */
    public static List<BridgeMessage> parseMessages(String bridgeMessages) {
        // Never returns null: on malformed input the list holds whatever messages were parsed
        // before the error, possibly none.
        List<BridgeMessage> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(bridgeMessages);
            for (int i = 0; i < array.length(); i++) {
                BridgeMessage message = new BridgeMessage();
                JSONObject object = array.getJSONObject(i);
                // Absent keys leave the field null rather than failing the message.
                message.setHandlerName(object.has("handlerName") ? object.getString("handlerName") : null);
                message.setCallbackId(object.has("callbackId") ? object.getString("callbackId") : null);
                message.setResponseData(object.has("responseData") ? object.getString("responseData") : null);
                message.setResponseId(object.has("responseId") ? object.getString("responseId") : null);
                message.setParams(object.has("params") ? object.getString("params") : null);
                list.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Only a JSON object counts; null, empty text or a JSON array returns false.
     */
    private boolean isJsonString(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject jb = new JSONObject(data);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the object re-serialised so it can be inserted raw, or null when the text is not a
     * JSON object.
     */
    private String normalizeJson(String data) {
        if (!isJsonString(data)) {
            return null;
        }
        try {
            return new JSONObject(data).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * Example: callbackId "cb1", params {"key":"a"}, no responseData, handlerName
     * "getLocalStorage" and no responseId give
     * {"callbackId":"cb1","params":{"key":"a"},"handlerName":"getLocalStorage","responseId":""}.
     */
    public String toJsonString() {
        StringBuffer result = new StringBuffer();
        result.append("{\"callbackId\":");
        // String.valueOf turns a null callbackId into the text "null"; the same holds for
        // handlerName below.
        result.append(JSONObject.quote(String.valueOf(this.getCallbackId())) + ",");
        String params = normalizeJson(this.getParams());
        if (params != null) {
            result.append("\"params\":" + params + ",");
        } else if (!TextUtils.isEmpty(this.getParams())) {
            result.append("\"params\":" + JSONObject.quote(this.getParams()) + ",");
        }
        String responseData = normalizeJson(this.getResponseData());
        if (responseData != null) {
            result.append("\"responseData\":" + responseData + ",");
        } else if (!TextUtils.isEmpty(this.getResponseData())) {
            result.append("\"responseData\":" + JSONObject.quote(this.getResponseData()) + ",");
        }
        // handlerName always follows, which is why the optional entries above end with a comma.
        result.append("\"handlerName\":" + JSONObject.quote(String.valueOf(this.getHandlerName())) + ",");
        // A null or empty responseId is written as an empty string, and this entry closes the
        // object.
        result.append("\"responseId\":" + JSONObject.quote(TextUtils.isEmpty(this.getResponseId()) ? "" : this.getResponseId()) + "}");
        return result.toString();
    }

}
