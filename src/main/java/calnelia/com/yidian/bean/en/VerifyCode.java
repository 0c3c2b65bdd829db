/*
 * Purpose codes 0 to 5 for verification code requests; only the int value is exposed, with no
 * reverse lookup.
 */
package calnelia.com.yidian.bean.en;

public enum  VerifyCode {

    REGISTERED_USER(0),           //注册用户
    RESET_PASSWORD(1),            //重置密码
    UPDATE_PHONE_NUMBER_OLD(2),   //原电话更换新电话
    UPDATE_PHONE_NUMBER_NEW(3),   //新电话更换成旧电话
    BANDING_PHONE_NUMBER(4),      //绑定电话
    USER_EXTRACTION(5),;          //用户提现

    private int value;

     VerifyCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
