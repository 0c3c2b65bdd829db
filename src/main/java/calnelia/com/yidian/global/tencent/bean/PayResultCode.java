package calnelia.com.yidian.global.tencent.bean;

public enum PayResultCode {
    SUCCEED, COMMITED, ERROR, CANCELED;

    /**
     * Maps a WeChat BaseResp.errCode: 0 is success, -2 the user's cancel, anything else an error.
     */
    public static PayResultCode getCode(int errCode) {
        if (errCode == 0) {
            return SUCCEED;
        } else if (errCode == -2) {
            return CANCELED;
        }
        return ERROR;
    }
}
