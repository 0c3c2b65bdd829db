/*
 * Shows a QR code built from the user ID passed in the intent, with the logged-in user's display
 * account written below it. initListeners sets the code's pixel size and fills in the account
 * text. loadData joins StringUtils.USER_QR_PREFIX, an "?accountId=" query and the ID, then encodes
 * it as a black square bitmap. An empty ID and an encoding failure both end with the same failure
 * toast.
 */
package calnelia.com.yidian.ui.activity;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hugo.android.scanner.encode.EncodeHandler;

import com.google.zxing.WriterException;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.StringUtils;

public class MyQrCodeActivity extends BaseActivity {
    private ImageView qrCodeView;
    private NewActionBar actionBar;
    private TextView userIdView;
    /**
     * Side length of the QR bitmap in pixels.
     */
    private int qrSize = 0;
    @Override
    public void initViews() {
        qrCodeView = (ImageView) findViewById(R.id.my_qr_code);
        actionBar = (NewActionBar) findViewById(R.id.my_qr_actionbar);
        userIdView = (TextView) findViewById(R.id.my_qr_user_id);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_qr_code;
    }

    @Override
    public void initListeners() {
        // qrSize is set here and read in loadData; if that ran first the size would be 0. The
        // side is half the screen width, e.g. 1080 px gives 540 px.
        qrSize = (int) appContext.getScreenWidth()/2;
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {

            }

            @Override
            public void onReturnClick(View view) {

                MyQrCodeActivity.this.onBackPressed();
            }
        });
        // The text uses the user's show account when it is not empty, and the login account
        // otherwise. When no one is logged in, the text keeps its layout value.
        if (appContext.isLogin()) {
            userIdView.setText(getString(R.string.hint_my_merchant_id,
                    TextUtils.isEmpty(appContext.getLoginUser().getShowAccount()) ? appContext.getLoginAccount() : appContext.getLoginUser().getShowAccount()));
        }
    }

    @Override
    public void loadData() {
        // The code encodes the ID from the intent, not the logged-in account shown in the text, so
        // the two can differ.
        String userId = getIntent().getStringExtra("key_card_user_id");

        if(!TextUtils.isEmpty(userId)){
            // For example, an ID of "123" gives the prefix followed by "?accountId=123".
            String text = StringUtils.USER_QR_PREFIX + "?accountId=" + userId;
            try {
                Bitmap b = EncodeHandler.createQRCode(text, qrSize, ContextCompat.getColor(this, R.color.black));
                qrCodeView.setImageBitmap(b);
            } catch (WriterException e) {
                e.printStackTrace();
                AppContext.showToast(R.string.error_generate_qrcode_failed);
            }
        }else{
            AppContext.showToast(R.string.error_generate_qrcode_failed);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
