/*
 * Shows a merchant's location. loadData reads the merchant id and name from the intent, shows the
 * Baidu and Amap navigation buttons only for installed apps, and requests the merchant's location.
 * On success the parsed MerchantInfo goes to initSwipeBack, which loads a Baidu static map sized
 * from the dimensions set in initListeners and fills in the name and address. The navigation
 * buttons pass the merchant's coordinates and the user's stored location to LocationHelper.
 */
package calnelia.com.yidian.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LocationHelper;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: LocationActivity
 * 地理位置浏览界面
 */
public class LocationActivity extends BaseActivity {

    // 自定义ActionBar
    private NewActionBar actionBar;

    // 商户数据
    private MerchantInfo merchantInfo;
    // 商户id
    private String merchantId;
    // 商户名称
    private String merchantName;
    // 地图图片
    private SimpleDraweeView mapView;
    // 商户名称
    private TextView merchantNameView;
    // 商户地址
    private TextView merchantAddressView;
    // 导航菜单容器
    private LinearLayout navLayout;
    // 调用百度地图
    private TextView baiduButton;
    // 调用高德地图
    private TextView gaodeButton;

    // 地图图片的尺寸
    private int mapHeight = 0;
    /**
     * Both dimensions stay 0 until initListeners reads them from the app context.
     */
    private int mapWidth = 0;


    /**
     * Only looks up views; initListeners and loadData use them, so this must run first.
     */
    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.location_actionbar);
        mapView = (SimpleDraweeView) findViewById(R.id.location_map);
        merchantNameView = (TextView) findViewById(R.id.location_merchant_name);
        merchantAddressView = (TextView) findViewById(R.id.location_merchant_address);
        navLayout = (LinearLayout) findViewById(R.id.location_nav);
        baiduButton = (TextView) findViewById(R.id.location_btn_baidu);
        gaodeButton = (TextView) findViewById(R.id.location_btn_gaode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initListeners() {
        // The map is screen-wide and as tall as the app context's large image height. The view's
        // height is set here, and its width follows its parent.
        mapWidth = (int) appContext.getScreenWidth();
        mapHeight = appContext.getLargeImageHeight();

        // 调整布局大小
        FrameLayout.LayoutParams lpSimg = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mapHeight);
        mapView.setLayoutParams(lpSimg);

        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });

        // The activity itself handles both clicks, and onClick tells them apart by view identity.
        baiduButton.setOnClickListener(this);
        gaodeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示商户位置信息
     */
    private void initSwipeBack() {
        // Does nothing without merchant data. The navigation row is shown only once data has
        // arrived.
        if (merchantInfo != null) {
            navLayout.setVisibility(View.VISIBLE);
            //显示静态地图，宽高最大为1024
            StringBuilder urlString = new StringBuilder("http://api.map.baidu.com/staticimage?copyright=1&zoom=17&markerStyles=l,A,0xFF0000&width=")
                    .append(mapWidth > 1024 ? 1024 : mapWidth)
                    .append("&height=")
                    .append(mapHeight > 1024 ? 1024 : mapHeight)
                    .append("&markers=")
                    .append(merchantInfo.getBDLocation());
            // Each dimension is capped at 1024 in the URL; for example, a 1080-wide screen
            // requests a 1024-wide image, while a height of 600 stays 600. The marker comes from
            // getBDLocation.
            ImageUtils.loadImage(mapView, urlString.toString());

            actionBar.setTitle(merchantInfo.getMerchantName());
            merchantNameView.setText(merchantInfo.getMerchantName());
            merchantAddressView.setText(merchantInfo.getAddress());
        }
    }

    @Override
    public void loadData() {
        // With no extras the screen shows an error and finishes. The method still continues, but
        // the id is then null and requestMerchant skips the request.
        if (getIntent().getExtras() != null) {
            merchantId = getIntent().getStringExtra("merchant_id");
            merchantName = getIntent().getStringExtra("merchant_name");
            actionBar.setTitle(merchantName);
        } else {
            AppContext.showToast(R.string.error_token_error);
            finish();
        }

        //判断是否显示导航链接
        if (LocationHelper.isBaiduMapInstalled(this)) {
            baiduButton.setVisibility(View.VISIBLE);
        }
        if (LocationHelper.isAmapInstalled(this)) {
            gaodeButton.setVisibility(View.VISIBLE);
        }

        requestMerchant();
    }

    private void requestMerchant() {
        // A null or empty id sends no request.
        if (!TextUtils.isEmpty(merchantId)) {
            ApiRequests.getMerchantLocation(merchantId, new BaseRequest() {
                // On failure nothing changes on screen.
                @Override
                public void onFailure(Object arg0) {

                }

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A missing "merchant" object throws a JSONException, which is only
                        // printed; the screen keeps the intent's title.
                        json = json.getJSONObject("merchant");
                        merchantInfo = new Gson().fromJson(json.toString(), MerchantInfo.class);
                        if (merchantInfo != null) {
                            initSwipeBack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == baiduButton) {
            // Baidu navigation gets getBDLocation2 and the app context's converted city
            // coordinates. Amap gets longitude and latitude as strings, plus the saved location.
            LocationHelper.navigateWithBaidu(this, merchantInfo.getMerchantName(), merchantInfo.getBDLocation2(), appContext.getCityConvertedLngLat());
        } else if (v == gaodeButton) {
            LocationHelper.navigateWithAmap(this, merchantInfo.getMerchantName(),
                    merchantInfo.getLng() + "", merchantInfo.getLat() + "", appContext.getSavedLocation());
        }
    }

}
