package calnelia.com.yidian.global.tencent.bean;

import com.tencent.mm.sdk.modelbase.BaseResp;

public enum PayResultCode {
    SUCCEED, COMMITED, ERROR, CANCELED;

    /**
     * Maps a WeChat BaseResp.errCode: 0 is success, -2 the user's cancel, anything else an error.
     */
    public static PayResultCode getCode(int errCode) {
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            return SUCCEED;
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            return CANCELED;
        }
        return ERROR;
    }
}
