package calnelia.com.wallet.api;

/**
 * Answer of a wallet call: the JSON on success, the failure otherwise.
 */
public abstract class WalletCallBack {

    private Object tag;

    public abstract void onSucceed(String json);

    public abstract void onFailed(Object error);

    /**
     * False keeps the failure toast from showing.
     */
    protected boolean isNeedShowToastWhenFailed() {
        return true;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
