/*
 * Serializable answer that carries only a success flag, read through isSuccess.
 */
package calnelia.com.wallet.bean;

import java.io.Serializable;

public class ErrMsg implements Serializable {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
