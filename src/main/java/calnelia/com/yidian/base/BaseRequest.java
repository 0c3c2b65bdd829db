/*
 * Base for network requests that carries a URL, parameters, a tag and an id, and turns raw replies
 * into onSuccess or onFailure calls for subclasses. getCallback supplies the response handler. A
 * JSON reply whose code is 200 yields its info payload as JSON text, or its message when there is
 * no payload. Every other outcome goes through deliverError, which may toast and report before it
 * calls onFailure.
 */
package calnelia.com.yidian.base;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest {
    private String url;
    private Map<String, Object> params;
    private Object tag;
    private int requestId = -1;
    /**
     * When false, error toasts are suppressed; a ResultInfo error is still reported.
     */
    private boolean showError = true;

    /**
     * One handler per request object; onResponse treats the response as a String.
     */
    private ResponseCallback<String> callback = new ResponseCallback() {
        @Override
        public void onResponse(Object response) {
            onSuccess((String)response);
        }

        @Override
        public void onError(Request request, Exception e) {
            // Transport failures carry no body, so onFailure receives an empty string.
            deliverError(null);
        }

        public void onSuccess(String response) {
            // Only text starting with '{' is parsed. An empty body, an array such as '[...]' or
            // plain text fails with the raw string.
            if(!TextUtils.isEmpty(response)
                    && response.startsWith("{")){
                Gson gson = new Gson();
                ResultInfo resultInfo;
                try {
                    resultInfo = gson.fromJson(response, ResultInfo.class);
                } catch (JsonParseException e) {
                    deliverError(response);
                    return;
                }
                if(resultInfo != null && !TextUtils.isEmpty(resultInfo.getCode())){
                    // The code is trimmed before comparing, so ' 200 ' counts as success. Any
                    // other code, e.g. '500', fails with the parsed ResultInfo so its message can
                    // be shown.
                    if(TextUtils.equals(resultInfo.getCode().trim(),"200")){
                        if(resultInfo.getInfo()!=null){
                            // The payload is serialized back to JSON text so subclasses always
                            // receive a String.
                            response = new Gson().toJson(resultInfo.getInfo());
                            deliverSuccess(response);
                        }else {
                            deliverSuccess(resultInfo.getMsg());
                        }
                    }else {
                        deliverError(resultInfo);
                    }
                }else {
                    // A reply without a code fails with the raw text.
                    deliverError(response);
                }
            }else {
                deliverError(response);
            }
        }
    };

    public ResponseCallback<String> getCallback() {
        return callback;
    }

    private void deliverSuccess(String response) {
        LogUtils.logDebugTag("onSucceed",response);
        onSuccess(response);
    }

    /**
     * A ResultInfo error shows its message, or a generic network message when that is empty, and
     * is reported in every case. Other errors are toasted and reported only when showError is
     * true. onFailure then gets the ResultInfo, the raw text, or an empty string for null.
     */
    private void deliverError(Object response) {
        LogUtils.logError("*********network error:**********\n"+getUrl());
        if(response!=null && response instanceof ResultInfo){
            String msg = ((ResultInfo) response).getMsg();
            if(TextUtils.isEmpty(msg)){
                msg = AppContext.getInstance().getString(R.string.error_network_get_data);
            }
            ApiRequests.reportToBugly(getUrl()+"\n"+msg);
            if(showError){
                AppContext.showToast(msg);
            }
        }else {
            if(showError){
                AppContext.showToast(AppContext.getInstance().getString(R.string.error_network_get_data));
                ApiRequests.reportToBugly(getUrl()+"\n"+AppContext.getInstance().getString(R.string.error_network_get_data));
            }
        }
        onFailure(response==null?"":response);
    }

    public abstract void onSuccess(String result);
    public abstract void onFailure(Object error);

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getParams() {
        // Created on first access so callers can add parameters without a setter.
        if (params == null) {
            params = new HashMap<>();
        }

        return params;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

}
