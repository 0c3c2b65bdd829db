/*
 * Handles the completion of one Qiniu upload. complete() treats a non-null info reporting OK as
 * success and anything else as failure, then passes along a chain of hooks that subclasses
 * override. The key, file path, tag, data and retry count are only stored for the caller to read
 * back.
 */
package calnelia.com.yidian.base;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/**
 * Qiniu upload of one file: the key and local path to upload, any caller data, and the retry count.
 */
public abstract class UploadCallback implements UpCompletionHandler {

    private String key;
    private String filePath;
    private Object tag;
    private Object data;
    private int retryCount;

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // A null info also counts as failure. On success the key passed on is the one given to
        // complete, not the stored key field.
        if (info != null && info.isOK()) {
            onUploadSuccess(key);
        } else {
            onUploadFailed();
        }
    }

    // The subclasses override the result hooks under three names each; each passes to the next.
    public void onUploadSuccess(String key) {
        onUploaded(key);
    }

    public void onUploaded(String key) {
        onSuccess(key);
    }

    public void onSuccess(String key) {
    }

    public void onUploadFailed() {
        onUploadFailure();
    }

    public void onUploadFailure() {
        onFailure();
    }

    public void onFailure() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Only counts retries. Nothing here limits or repeats the upload.
     */
    public void incrementRetryCount() {
        retryCount++;
    }

    public void incrementRetry() {
        incrementRetryCount();
    }
}
