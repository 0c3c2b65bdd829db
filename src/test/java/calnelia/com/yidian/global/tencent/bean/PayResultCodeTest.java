/*
 * Checks that PayResultCode.getCode maps WeChat pay error codes: 0 to SUCCEED, -2 to CANCELED, and
 * both -1 and -5 to ERROR.
 */
package calnelia.com.yidian.global.tencent.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** WXPayEntryActivity.onResp turns WeChat's errCode into the pay result it shows. */
public class PayResultCodeTest {

    @Test
    public void weChatErrorCodesMapToResults() {
        assertEquals(PayResultCode.SUCCEED, PayResultCode.getCode(0));
        assertEquals(PayResultCode.CANCELED, PayResultCode.getCode(-2));
        assertEquals(PayResultCode.ERROR, PayResultCode.getCode(-1));
        assertEquals(PayResultCode.ERROR, PayResultCode.getCode(-5));
    }
}
