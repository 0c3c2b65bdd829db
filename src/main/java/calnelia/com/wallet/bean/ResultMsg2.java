/*
 * Holds one response record with the same fields as ResultMsg, except that the encrypt payload is
 * typed as ErrMsg instead of Object. Callers can then read that payload's members without a cast,
 * and each field is read and written only through its own getter and setter.
 */
package calnelia.com.wallet.bean;

public class ResultMsg2{
    private String errorType;
    private String retCode;
    /**
     * Typed as ErrMsg rather than Object, so getEncrypt returns it ready to use, and only an
     * ErrMsg (or a subclass) can be stored here.
     */
    private ErrMsg encrypt;
    private String sign;
    private String tranSid;
    private String sign_type;
    private String pid;

    public ErrMsg getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(ErrMsg encrypt) {
        this.encrypt = encrypt;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public String getTranSid() {
        return tranSid;
    }

    public void setTranSid(String tranSid) {
        this.tranSid = tranSid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    private String errorMsg;


}
