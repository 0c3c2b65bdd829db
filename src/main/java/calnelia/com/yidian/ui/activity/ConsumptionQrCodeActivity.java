/*
 * Shows the consumption QR code for an order handed over in the launching intent. loadData reads
 * the OrderInfo, fills in the merchant rows and asks ApiRequests for a consume code, with
 * qrCallback as the callback. On success the callback reads "consumeCode" and showQrCode encodes
 * it, together with recommendId, into a bitmap. A broadcast receiver registered in initListeners
 * watches new-message broadcasts and closes the screen with a result once the code has been used.
 * Tapping the empty layout repeats the request using the ids that loadData stored.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.encode.EncodeHandler;

import com.google.zxing.WriterException;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.StringUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;

import org.json.JSONObject;

public class ConsumptionQrCodeActivity extends BaseActivity {
    /**
     * Kept so the anonymous dial listener in bindOrderInfo can start the dial activity.
     */
    private Context activityContext = this;
    private ImageView qrImage;
    private NewActionBar actionBar;
    private TextView numberText;
    private LinearLayout contentLayout;
    private ImageView headerImage;
    private EmptyLayout emptyLayout;
    private TextView merchantName;
    private TextView merchantAddress;
    private TextView merchantTel;
    private ImageView dialButton;
    private TextView tipText;

    private String merchantId;
    private String recommendId;
    /**
     * Side length in pixels passed to the QR encoder; it is set in initListeners and must be set
     * before a code reaches showQrCode.
     */
    private int qrSize;
    private OrderInfo orderInfo;

    @Override
    public void initViews() {
        qrImage = (ImageView) findViewById(R.id.consumer_qr_code);
        actionBar = (NewActionBar) findViewById(R.id.consumer_qr_code_actionbar);
        numberText = (TextView) findViewById(R.id.consumer_qr_code_number);
        contentLayout = (LinearLayout) findViewById(R.id.consumer_qr_code_content);
        headerImage = (ImageView) findViewById(R.id.qr_code_header);
        emptyLayout = (EmptyLayout) findViewById(R.id.consumer_qr_code_empty_layout);
        merchantName = (TextView) findViewById(R.id.consumption_qr_merchant_name);
        merchantAddress = (TextView) findViewById(R.id.consumption_qr_merchant_address);
        merchantTel = (TextView) findViewById(R.id.consumption_qr_merchant_tel);
        dialButton = (ImageView) findViewById(R.id.consumption_qr_merchant_dial);
        tipText = (TextView) findViewById(R.id.consumer_qr_code_tip);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_consumption_qr_code;
    }

    @Override
    public void initListeners() {
        // The cast applies to the screen width before the integer division, so a width of 1080
        // gives 360 and 1081 also gives 360.
        qrSize = (int) appContext.getScreenWidth() / 3;
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        if (emptyLayout != null) {
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network type code of 0 takes the else branch, which shows the offline
                    // toast instead of sending the request.
                    if (DeviceUtils.getNetworkTypeCode() != 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setErrorType(2);
                        // merchantId and recommendId were stored by loadData, so a retry asks
                        // again for the same order.
                        requestConsumeCode(appContext.getLoginUser(),merchantId,recommendId,qrCallback);
                    } else {
                        AppContext.showToast(R.string.error_network_get_data);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setErrorType(1);
                    }
                }
            });
        }
        registerConsumeReceiver();
    }

    private BroadcastReceiver receiver;

    private void registerConsumeReceiver() {
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter also delivers the other registered action, but only the new-message
                // action is acted on; any other intent is ignored.
                if(intent.getAction().equalsIgnoreCase("BC_NEW_MESSAGE_RECEIVED")) {
                    handleConsumeResult(intent);
                }
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("BC_GET_PARTY_LIST_FAILED");
        filter.addAction("BC_NEW_MESSAGE_RECEIVED");
        registerReceiver(receiver, filter);
    }

    private void handleConsumeResult(Intent intent) {
        // The message travels under the same "key_bundle_data" extra that the order uses; a
        // missing message and any other status are ignored.
        RMessage rMessage=(RMessage)intent.getSerializableExtra("key_bundle_data");
        if(rMessage!=null) {
            // 204: the consume code has been used
            if(rMessage.getSt()==204) {
                AppContext.showToast(R.string.hint_consume_succeed);
                // Set before finish so that the caller's onActivityResult receives this code.
                setResult(413);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where initListeners never ran, so there is no receiver to unregister.
        if(receiver!=null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadData() {
        // Without an order extra nothing is requested and merchantId and recommendId stay null.
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            orderInfo = (OrderInfo) getIntent().getSerializableExtra("key_bundle_data");
            bindOrderInfo(orderInfo);
            merchantId = orderInfo.getMerchantId();
            recommendId = orderInfo.getId();
            if (DeviceUtils.getNetworkTypeCode() != 0) {
                requestConsumeCode(appContext.getLoginUser(),merchantId,recommendId,qrCallback);
            } else {
                AppContext.showToast(R.string.error_network_get_data);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setErrorType(1);
            }
        }
    }

    /**
     * Precondition: getMerchant() must be non-null, because all three of its fields are read
     * directly.
     */
    private void bindOrderInfo(OrderInfo orderInfo) {
        merchantName.setText(orderInfo.getMerchant().getMerchantName());
        merchantAddress.setText(orderInfo.getMerchant().getAddress());
        merchantTel.setText(orderInfo.getMerchant().getTelPhone());
        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merchantTel.getText() != null) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed; the number is read from the view at click time.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + merchantTel.getText()));
                    activityContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * onFailure hides the code area and leaves the empty layout visible, so the user can tap it to
     * retry. onSuccess reveals the content only after parsing works; a parse error only shows a
     * toast.
     */
    private BaseRequest qrCallback = new BaseRequest() {
        @Override
        public void onFailure(Object bean) {
            contentLayout.setVisibility(View.GONE);
            headerImage.setVisibility(View.GONE);
            AppContext.showToast(R.string.error_generate_qrcode_failed);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setErrorType(1);
        }

        @Override
        public void onSuccess(String bean) {
            try {
                JSONObject jsonObject = new JSONObject(bean);
                // A missing key or malformed JSON throws JSONException, and a non-string value
                // throws ClassCastException; both are caught below.
                String consumerCode = (String) jsonObject.get("consumeCode");
                showQrCode(consumerCode);
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                AppContext.showToast(R.string.error_generate_qrcode_failed);
            }
        }
    };

    /**
     * user must be non-null, because its account is read directly; the callback receives the
     * server reply.
     */
    public void requestConsumeCode(User user,String merchantId,String recommendId,BaseRequest callback) {
        ApiRequests.getRecommendConsumeCode(user.getAccount(),merchantId,recommendId, callback);
    }

    public void showQrCode(String consumerCode) {
        // Both ids must be non-empty, otherwise only the failure toast appears and the image stays
        // unchanged.
        if ((!TextUtils.isEmpty(recommendId)) && (!TextUtils.isEmpty(consumerCode))) {
            numberText.setText(StringUtils.formatCode(consumerCode, 4));
            // The encoded payload is a URL that carries the code as useCode and the order id as
            // recommendId, appended without escaping. For example, code AB12 with id 9 ends in
            // useCode=AB12&recommendId=9.
            String qrcodeADD = "http://www.shop.example/app/consume?useCode=" + consumerCode;
            qrcodeADD = qrcodeADD + "&recommendId=" + recommendId;
            try {
                int color = ContextCompat.getColor(this,R.color.black);
                // Rendered in the black colour resource at qrSize pixels; the activity is used as
                // the Context for the colour lookup.
                Bitmap bitmap = EncodeHandler.createQRCode(qrcodeADD,
                        qrSize, color);
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e1) {
                e1.printStackTrace();
                AppContext.showToast(R.string.error_generate_qrcode_failed);
            }
        } else {
            AppContext.showToast(R.string.error_generate_qrcode_failed);
        }
    }
}
