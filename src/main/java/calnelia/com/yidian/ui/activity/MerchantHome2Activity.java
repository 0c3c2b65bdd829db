/*
 * Shows one merchant's home page: a header with an image carousel, name, code, address and phone,
 * a product list fragment inside a pull-to-refresh scroll view, and a bottom bar with cart totals,
 * a cart badge and a checkout button. Merchant data comes either from a MerchantInfo intent extra
 * or from a lookup request whose callback fills the header and attaches the list fragment. The
 * cart list on appContext drives the totals: the public item callbacks adjust them one unit at a
 * time, recalculateCartPrices rebuilds them, and several paths empty the cart. In ordinary mode
 * the checkout button submits the cart, then fetches the single resulting order and opens payment.
 * When a PartyData extra with a start time is present, the cart is instead handed back to the
 * caller with result 701 or passed to party creation. Scrolling fades in the action bar and status
 * bar backgrounds and switches the bar between its white and blue themes.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ViewPagerAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.CheckOutData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.EmptyMarkerListener;
import calnelia.com.yidian.listener.OnScrollChangeListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.MerchantHomeFragment;
import calnelia.com.yidian.ui.widget.BadgeView;
import calnelia.com.yidian.ui.widget.CustomSimpleDrawView;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NormalScrollView;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The swipe layout sends pull-down to onRefresh and pull-up to onLoadMore, and both call into the
 * list fragment; loadData disables the layout and only showListFragment enables it, which keeps
 * these callbacks from running before the fragment exists.
 */
public class MerchantHome2Activity extends BaseActivity implements EmptyMarkerListener,
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	// =================================布局相关========================================
	/***** action bar *****/
	private FrameLayout actionBarFrame;// 用来设置背景色
	private NewActionBar actionBar;
	/***** 状态栏 *****/
	private FrameLayout statusBarView;
	private FrameLayout statusBarBg;
	/***** 滑动布局 *****/
	private NormalScrollView scrollLayout;
	private SwipeRefreshLayout swipeLayout;
	private RelativeLayout contentBody;
	/***** 顶部基本信息 *****/
	private SimpleDraweeView merchantImageView;
	private TextView merchantNameView;
	private TextView merchantAddressView;

	/***** 顶部主页轮播 *****/
	private ViewPager homePager;
	private CirclePageIndicator homePagerIndicator;
	/***** 下方具体结构 *****/
	private FrameLayout listContainer;
	private LinearLayout merchantAddressBg;
	private TextView merchantCodeView;
	private LinearLayout telephoneBg;
	private TextView telephoneView;// 商户电话
	
	/***** operation button *****/
	private OperationButton operationButton;
	/***** loading dialog *****/
	private ProgressDialog progressDialog;
	/***** shop cart *****/
	private ImageView shopCartView;

	// 购物车条目badge
	private BadgeView cartBadgeView;
	// =================================数据相关=========================================
	private List<OrderItem> orderItems = new ArrayList<OrderItem>();
	// 总价格
	private double totalPrice = 0;
	// 总的返还价格
	private double totalRebatePrice = 0;

	/**
	 * Filled by the runnable posted in postMeasureActionBar, so it stays 0 until the action bar
	 * has been laid out.
	 */
	private int actionBarHeight;// actionBar的高度

	// 用来保存合单信息
	private PartyData partyData;
	// 推荐订单信息
	private OrderInfo orderInfo;
	// 状态栏高度
	private int statusBarHeight = DeviceUtils.getStatusBarHeight();
	// 透明度变化距离
	private int defaultNum = 250;
	/**
	 * Scroll offset, minus the live action bar height, at which the bar background reaches full
	 * opacity; with a 105 px bar that is y = 150.
	 */
	private int scrollFadeDistance = 255;
	/**
	 * Starts as an empty object, so handlers that read it before a load finishes see empty fields
	 * instead of null; loadData or the lookup callback replaces it.
	 */
	private MerchantInfo merchantInfo = new MerchantInfo();
	// fragment缓存引用
	private WeakReference<MerchantHomeFragment> listFragmentRef;
	// error layout
	private EmptyLayout errorLayout;

	// 当前上下文
	private Context context = this;

	// 是否从聊天界面进入
	private boolean fromChatting = false;
	/**
	 * Mode flag: non-empty only when a PartyData extra carried a start time. Empty or null means
	 * ordinary checkout, and the right button, the cart click and showListFragment each branch on
	 * it.
	 */
	private String startTime = null;

	// =============================生命周期初始化函数===============================================
	@Override
	public int getLayoutId() {
		return R.layout.activity_merchant_home2;
	}

	@Override
	public void initViews() {
		// 初始化视图控件

		errorLayout = (EmptyLayout) findViewById(R.id.merchant_home_tow_main_error_layout);
		/***** action bar *****/
		actionBarFrame = (FrameLayout) findViewById(R.id.merchant_home_action_bar_frame);
		contentBody = (RelativeLayout) findViewById(R.id.merchant_home_content_body);
		actionBar = (NewActionBar) findViewById(R.id.merchant_home_action_bar);
		/***** 状态栏 *****/
		statusBarView = (FrameLayout) findViewById(R.id.merchant_home_status_bar);
		/***** 滑动布局 *****/
		scrollLayout = (NormalScrollView) findViewById(R.id.merchant_home_scroll_layout);
		statusBarBg = (FrameLayout) findViewById(R.id.merchant_home_status_bar_bg);
		merchantImageView = (SimpleDraweeView) findViewById(R.id.merchant_home_header_view_merchant_img);
		merchantNameView = (TextView) findViewById(R.id.merchant_home_header_view_merchant_name);
		operationButton = (OperationButton) findViewById(R.id.merchant_home_operation_button);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.merchant_home_swipe_layout);
		merchantAddressBg = (LinearLayout) findViewById(R.id.merchant_home_merchant_address_bg);
		merchantAddressView = (TextView) findViewById(R.id.merchant_home_merchant_address);
		merchantCodeView =(TextView)findViewById(R.id.merchant_home_header_view_merchant_code);
		telephoneBg = (LinearLayout) findViewById(R.id.merchant_home_merchant_telephone_bg);
		telephoneView = (TextView) findViewById(R.id.merchant_home_merchant_telephone);
		listContainer = (FrameLayout) findViewById(R.id.merchant_home_list_container);
		homePager = (ViewPager) findViewById(R.id.merchant_home_pages_viewpager);
		homePagerIndicator = (CirclePageIndicator) findViewById(R.id.merchant_home_pages_indicator);
		shopCartView = (ImageView) findViewById(R.id.operation_button_shop_cart);

		// badge view 初始化
		cartBadgeView = new BadgeView(context);
		// The badge starts hidden and unattached; updateCartBadge binds it to the cart icon only
		// when the count is positive.
		cartBadgeView.setVisibility(View.GONE);

	}

	@Override
	public void initListeners() {

		// scrollView的触摸监听，不消费事件
		scrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the scroll view and swipe layout
				// still handle it.
				return false;
			}
		});
		// 调整viewpageer高度布局
		adjustPagerHeight();
		swipeLayout.setColor(R.color.swiperefresh_color1,
				R.color.swiperefresh_color2, R.color.swiperefresh_color3,
				R.color.swiperefresh_color4);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		// BOTH enables pull-down refresh and pull-up load-more.
		swipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		actionBar.setActionBarClickListener(new OnViewStateListener() {

			@Override
			public void onReturnClick(View view) {
				onBackPressed();
			}

			@Override
			public void onLeftImgClick(View view) {

			}

			@Override
			public void onCenterImgClick(View view) {

			}

			@Override
			public void onRightBtnClick(View view) {
				if (merchantInfo != null) {
					if (AppContext.getInstance().isLogin()) {
						// Opened from a chat, the message button simply closes this screen and so
						// lands back in that chat instead of opening another; logged-out users
						// only get a login prompt.
						if (fromChatting) {
							// 从聊天界面进入时直接返回
							finish();
						} else {
							ActivityNavigator.openChatting(MerchantHome2Activity.this,
									AppContext.toMerchantUser(merchantInfo),
									UserType.MERCHANT.getValue(), true);
						}
					} else {
						DialogHelper.showLoginPrompt(MerchantHome2Activity.this,
								getResources().getString(
										R.string.error_please_login_first));
					}
				}
			}

			@Override
			public void onTitleClick(View view) {
			}

			@Override
			public void onSubTitleClick(View view) {

			}

		});
		// Runs before initStatusBar, which then forces the white theme with fully transparent
		// backgrounds so the header image shows under the bar.
		updateActionBarTheme(false);
		initStatusBar();
		postMeasureActionBar();
		setScrollListener();
		setOperationButtonListener();
		// 店面地址点击监听
		merchantAddressBg.setOnClickListener(this);
		telephoneBg.setOnClickListener(this);
		shopCartView.setOnClickListener(this);
		// Draws the initial zero totals before any item is added.
		updatePriceText();
	}

	/**
	 * 更新价格数据
	 */
	private void updatePriceText() {
		// The top line shows the total to pay and the bottom line the total rebate, each formatted
		// by MoneyMath after a currency sign.
		operationButton
				.setLeftTopTitle("￥" + MoneyMath.formatDecimal(totalPrice), true);
		operationButton.setLeftBottomTitle(
				"￥" + MoneyMath.formatDecimal(totalRebatePrice), true);
	}

	/**
	 * 更新item数量
	 * 
	 * @param nums
	 */
	private void updateCartBadge(int nums) {

		int imageWidth;
		Drawable cartDrawable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Context.getDrawable(int) exists from Lollipop on; older versions go through
			// ContextCompat.
			cartDrawable = context.getDrawable(R.drawable.icon_shopping_cart_normal);
		} else {
			cartDrawable = ContextCompat.getDrawable(context, R.drawable.icon_shopping_cart_normal);
		}
		imageWidth = cartDrawable.getIntrinsicWidth();
		// The left price block is pushed right by the cart icon's intrinsic width plus two
		// space_32 gaps so it clears the icon; a 60 px icon with a 32 px dimension gives a 124 px
		// margin. This runs even when the count is zero.
		int margin = imageWidth
				+ 2
				* (getResources()
						.getDimensionPixelOffset(R.dimen.space_32));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) operationButton
				.getLeftLayout().getLayoutParams();
		params.setMargins(margin, 0, 0, 0);
		operationButton.getLeftLayout().setLayoutParams(params);

		// A count of zero or less hides the badge.
		if (nums > 0) {
			cartBadgeView.setTargetView(shopCartView);
			cartBadgeView.setBadgeMargin(30, 0, 0, 10);
			cartBadgeView.setBadgeCount(nums);
			cartBadgeView.setVisibility(View.VISIBLE);
		} else {
			cartBadgeView.setVisibility(View.GONE);
		}

	}

	// 把ViewPager的高度调整到屏幕的比例16:9
	private void adjustPagerHeight() {
		ViewGroup.LayoutParams lp = homePager.getLayoutParams();
		// Integer math: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, the fraction dropped.
		lp.height = ((int) AppContext.getInstance().getScreenWidth()) * 9 / 16;
		homePager.setLayoutParams(lp);
	}

	/**
	 * Zeroes both totals and sums every cart entry weighted by its item count, discarding whatever
	 * the one-unit add and remove callbacks had built up; an empty cart gives 0 and 0. The badge
	 * is left as it is.
	 */
	public void recalculateCartPrices() {
		// 根据购物车重新计算价格
		totalPrice = 0;
		totalRebatePrice = 0;
		for (OrderItemInfo orderItem : appContext.getCartItems()) {
			addItemPrice(orderItem, orderItem.getItemNum());
		}
		updatePriceText();
	}

	// ==============================自定义回调============================================
	public void onSubmitOrderSuccess() {
		hideLoading();
		AppContext.showToast(getResources().getString(
				R.string.submit_orders_succees));
		ActivityNavigator
				.openMyOrders(MerchantHome2Activity.this);
		clearOrderAndRefresh();
	}

	public void onItemAdded(OrderItemInfo orderItemInfo) {
		// Adds exactly one unit of price and rebate, unlike addItemPrice which scales by a count;
		// the badge is recounted from the cart as it stands when this runs.
		double price = MoneyMath.centsTimesRateValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount());
		double rebate = MoneyMath.scaledProductValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount(), orderItemInfo.getGoBack());
		totalPrice = MoneyMath.add(totalPrice, price);
		totalRebatePrice = MoneyMath.add(totalRebatePrice, rebate);
		updatePriceText();
		updateCartBadge(countCartItems());
	}

	/**
	 * Adds nums units: a unit price of 12.5 with nums 3 raises totalPrice by 37.5. The price text
	 * is redrawn on every call, so recalculateCartPrices redraws once per entry.
	 */
	public void addItemPrice(OrderItemInfo info, int nums) {
		double price = MoneyMath.centsTimesRateValue(info.getOriginalPrice(), info.getDiscount());
		double rebate = MoneyMath.scaledProductValue(info.getOriginalPrice(), info.getDiscount(), info.getGoBack());
		totalPrice = MoneyMath.add(totalPrice, MoneyMath.multiply(price, nums));
		totalRebatePrice = MoneyMath.add(totalRebatePrice,MoneyMath.multiply(rebate, nums));
		updatePriceText();
	}

	public void onItemRemoved(OrderItemInfo orderItemInfo) {
		// Mirror of onItemAdded that subtracts one unit; the totals are not held at zero.
		double price = MoneyMath.centsTimesRateValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount());
		double rebate = MoneyMath.scaledProductValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount(), orderItemInfo.getGoBack());
		totalPrice = MoneyMath.subtract(totalPrice, price);
		totalRebatePrice = MoneyMath.subtract(totalRebatePrice, rebate);
		updatePriceText();
		updateCartBadge(countCartItems());
	}

	// ==============================私有方法=========================================

	/**
	 * 测量id_action_bar的高度
	 */
	private void postMeasureActionBar() {
		// post defers the read until after layout; read right away the measured height would still
		// be 0.
		actionBar.post(new Runnable() {
			@Override
			public void run() {
				actionBarHeight = actionBar.getMeasuredHeight();
			}
		});
	}

	private void initStatusBar() {
		statusBarHeight = DeviceUtils.getStatusBarHeight();
		// Above KitKat the two status bar placeholders get the status bar's height; on KitKat and
		// older they are hidden.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			statusBarView.setLayoutParams(params);
			statusBarBg.setLayoutParams(params);
		} else {
			statusBarView.setVisibility(View.GONE);
			statusBarBg.setVisibility(View.GONE);
		}
		actionBar.setThemeWhite();
		actionBar.getLine1().setVisibility(View.GONE);
		// Both backgrounds start fully transparent; the scroll listener raises their alpha as the
		// page moves.
		actionBar.getBackgroundItem().setAlpha(0.0F);
		statusBarView.setAlpha(0.0F);
	}

	/**
	 * 设置操作按钮的监听事件
	 */
	public void setOperationButtonListener() {
		operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
			@Override
			public void onViewClick(View view) {
			}

			@Override
			public void onRightButtonClick(View view) {
				// Checks run in order: login, then a non-empty cart, then the mode. In ordinary
				// mode a user without a mobile phone gets the bind-phone dialog, and any other
				// user gets a confirm dialog that leads to submitOrder.
				if (appContext.isLogin()) {
					if (appContext.getCartItems().size() > 0) {
						if (TextUtils.isEmpty(startTime)) {
							String cancelText = AppContext.getInstance().getResources().getString(R.string.login_cancel);
							String bindPhoneText = AppContext.getInstance().getResources().getString(R.string.go_bind_phone);
							if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
								DialogHelper.createPictureTipTextBuilder(
										MerchantHome2Activity.this, getString(R.string.phone_detail_bind_title),
												R.drawable.icon_binding_nomal,
												bindPhoneText,
												cancelText,
												getString(R.string.phone_detail_signed),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														ActivityNavigator.openBindingPhone(
																MerchantHome2Activity.this, appContext.getLoginUser());
													}
												},
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												}).create().show();
							} else {
								showBindPhoneTip();
							}
						} else {
							// Party mode: every cart entry gets the merchant name and the whole
							// cart is attached to partyData; when it was collecting into this
							// merchant the data goes back with result 701, otherwise the party
							// creation screen opens.
							fillMerchantName();
							partyData.setList(appContext.getCartItems());
							if (partyData.isCollectionIntoMerchant()) {
								returnPartyData();
							} else {
								ActivityNavigator.openCreatePartyInfo(MerchantHome2Activity.this,
										partyData);
							}
						}
					} else {
						AppContext.showToast(getString(R.string.merchant_home_no_chooser_tip));
					}
				} else {
					DialogHelper.showLoginPrompt(MerchantHome2Activity.this, 
							getResources().getString(R.string.error_buy_please_login_first));
				}
			}
		});
	}

	private void fillMerchantName() {
		// Stamps this merchant's name on each cart entry before the cart leaves this screen.
		for (OrderItemInfo info : appContext.getCartItems()) {
			info.setMerchantName(merchantInfo.getMerchantName());
		}
	}

	private void showBindPhoneTip() {
		// Only the confirm button is given an action, and it submits the cart.
		DialogHelper.createConfirmCancelBuilder(this,
				getResources().getString(R.string.tip_submit_affer_number),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface danalog, int which) {
						submitOrder();
					}
				}, null).create().show();
	}

	// 设置滚动监听
	private void setScrollListener() {
		scrollLayout.setScrollViewListener(new OnScrollChangeListener() {

			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// With a 105 px bar the divisor is 255 - 105 = 150: y = 90 gives alpha 0.6, which
				// switches to the blue theme, and y = 150 gives 1.0. The bar height is read again
				// on every scroll.
				float alpha = (float) y
						/ (scrollFadeDistance - actionBar.getHeight());
				actionBar.getBackgroundItem().setAlpha(alpha);
				statusBarView.setAlpha(alpha);
				updateActionBarTheme(alpha >= 0.6);
			}

			@Override
			public void onOverScrolled(boolean enabled) {

			}
		});
	}

	/*************************************************
	 * 这个返回的是点击类型是 id 类型 还有MerchantInfo类型
	 *******************************************************/
	@Override
	public void loadData() {
		// Pull gestures stay off until showListFragment attaches the list, and a failed lookup
		// keeps them off.
		swipeLayout.setEnabled(false);
		final Intent intent = getIntent();
		// Three cases: a full MerchantInfo extra is shown at once; a type extra with an id or
		// account string starts a request whose callback shows it; with neither, nothing loads.
		if (intent.getSerializableExtra("key_merchant_data") != null) {
			// 跳过去的
			merchantInfo = (MerchantInfo) intent
					.getSerializableExtra("key_merchant_data");
			// 商户信息加载
			if (merchantInfo != null) {
				showMerchantInfo();
			}
		} else if (intent.getSerializableExtra("key_merchant_type") != null) {
			// 直接进去的是id
			int type = (Integer) intent.getSerializableExtra("key_merchant_type");
			merchantLoadCallback.setShowError(false);
			// Type 1 sends the string through loadMerchantById and type 0 through
			// loadMerchantByAccount; any other type toasts and finishes, though the rest of
			// loadData still runs.
			if (type == 1) {
				String id = (String) intent
						.getSerializableExtra("key_merchant_id_account");
				loadMerchantById(id, merchantLoadCallback);
			} else if (type == 0) {
				String id = (String) intent
						.getSerializableExtra("key_merchant_id_account");
				loadMerchantByAccount(id, merchantLoadCallback);
			} else {
				AppContext.showToast(R.string.serch_merchant_key_error);
				finish();
			}
		}
		if (getIntent().getSerializableExtra(
				"key_card_is_from_chatting") != null) {
			fromChatting = (Boolean) getIntent().getSerializableExtra(
					"key_card_is_from_chatting");
		}

		// A PartyData extra switches the button to the next-step label and keeps the cart only
		// when isPartyIntoMerchant is true; party mode still needs a non-empty start time. Without
		// the extra the cart is always emptied on entry.
		if (getIntent().hasExtra("key_bundle_data")) {
			partyData = (PartyData) getIntent().getSerializableExtra(
					"key_bundle_data");
			startTime = partyData.getStartTime();
			operationButton.setRightButtonText(getString(R.string.next));
			if (!partyData.isPartyIntoMerchant()) {
				appContext.getCartItems().clear();

			}
			
		} else {
			startTime = null;
			operationButton
					.setRightButtonText(getString(R.string.confirm_order_go_pay));
			appContext.getCartItems().clear();
		}
	}

	/******** merchant info load request ********/
	public BaseRequest merchantLoadCallback = new BaseRequest() {
		@Override
		public void onFailure(Object reserved) {
			swipeLayout.setEnabled(false);
			// A ResultInfo with a non-empty message shows that message; null, any other type or a
			// blank message falls back to the generic load error.
			if (reserved != null) {
				if (reserved instanceof ResultInfo) {
					ResultInfo rf = (ResultInfo) reserved;
					String msg = rf.getMsg();
					if (TextUtils.isEmpty(msg)) {
						AppContext.showToast(R.string.error_data_get_data);
					} else {
						AppContext.showToast(msg);
					}
				} else {
					AppContext.showToast(R.string.error_data_get_data);

				}
			} else {
				AppContext.showToast(R.string.error_data_get_data);
			}
			finish();
		}

		@Override
		public void onSuccess(String json) {
			// "merchant" is read before "status" is checked. If "merchant" is missing, org.json
			// throws, the exception is logged, a toast is shown and the activity closes.
			try {
				JSONObject root = new JSONObject(json);
				JSONObject comment = root.getJSONObject("merchant");
				// A null status is rejected; otherwise the merchant is shown only when it parsed
				// and the status is exactly normal, and any other status toasts and closes.
				if (root.isNull("status")) {
					AppContext.showToast(R.string.serch_merchant_key_error);
					finish();
				} else {
					String status = root.getString("status");
					merchantInfo = new Gson().fromJson(comment.toString(),
							MerchantInfo.class);
					if (merchantInfo != null && status.equals("normal")) {
						showMerchantInfo();
					} else {
						AppContext.showToast(R.string.serch_merchant_key_error);
						finish();
					}
				}
			} catch (Exception e) {
				LogUtils.logError(e.toString());
				AppContext.showToast(R.string.serch_merchant_key_error);
				finish();
			}
		}
	};

	@Override
	public void onClick(View view) {
		if (view == merchantAddressBg) {
			// The location screen is keyed by the merchant id turned into text.
			ActivityNavigator.openLocation((Context) this, merchantInfo.getId() + "",
					merchantInfo.getMerchantName());
		} else if (view == telephoneBg) {
			// ACTION_DIAL only pre-fills the dialer; an empty phone text does nothing.
			if (!TextUtils.isEmpty(telephoneView.getText())) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + telephoneView.getText()));
				context.startActivity(intent);
			}
		} else if (shopCartView == view) {
			// The selected goods screen gets partyData only in party mode and null otherwise; an
			// empty cart only shows a toast.
			if (appContext.getCartItems().size() > 0) {
				fillMerchantName();
				ActivityNavigator.openSelectedGoodsNew(MerchantHome2Activity.this,
						TextUtils.isEmpty(startTime) ? null : partyData);
			} else {
				AppContext.showToast(getString(R.string.merchant_home_no_chooser_tip));
			}
		}
	}

	// 显示具体的商户的信息
	private void showMerchantInfo() {
		errorLayout.setVisibility(View.GONE);
		swipeLayout.setVisibility(View.VISIBLE);
		// The carousel prefers the image list; without it, a one-element list holding the single
		// home image is used.
		if (merchantInfo.getMerchantHomeImgs() != null) {
			showHomeImages(merchantInfo.getMerchantHomeImgs());
		} else {
			List<String> merchantimages = new ArrayList<String>();
			merchantimages.add(merchantInfo.getMerchantHomeImg());
			showHomeImages(merchantimages);
		}

		ImageUtils.loadImage(merchantImageView, merchantInfo.getMerchantImg());
		merchantNameView.setText(merchantInfo.getMerchantName());
		merchantAddressView.setText(merchantInfo.getAddress());
		merchantCodeView.setText(merchantInfo.getAccount());
		telephoneView.setText(merchantInfo.getTelPhone());
		// The list fragment is attached last, after the header fields, and it is the step that
		// enables pull gestures.
		showListFragment();
	}

	public SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}

	// 加载首页图片
	private void showHomeImages(List<String> merchantHomeImages) {

		List<View> views = new ArrayList<View>();

		// Null or empty leaves the pager as it was; the indicator shows only for two or more
		// pages.
		if (merchantHomeImages == null || merchantHomeImages.isEmpty()) {
			return;
		}
		homePagerIndicator.setVisibility(merchantHomeImages.size() > 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < merchantHomeImages.size(); i++) {
			CustomSimpleDrawView imageView = new CustomSimpleDrawView(this);
			imageView.setGoodsRecommendImg(merchantHomeImages.get(i));
			views.add(imageView);
		}

		// 构造adapter
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, views);
		// 设置适配器
		homePager.setAdapter(adapter);
		homePagerIndicator.setViewPager(homePager);
	}

	// 显示主体列表
	private void showListFragment() {
		// 这个是商品列表 listFragment
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_merchant_data", merchantInfo);
		// The merchant is always passed; partyData is added under KEY_CREATE_PARTY_DATE only in
		// party mode.
		if (!TextUtils.isEmpty(startTime)) {
			bundle.putSerializable("KEY_CREATE_PARTY_DATE",
					partyData);
		}
		// The fragment is created on the first call and reused through the weak reference later,
		// getting fresh arguments each time.
		if (listFragmentRef == null) {
			listFragmentRef = new WeakReference<MerchantHomeFragment>(new MerchantHomeFragment());
		}

		listFragmentRef.get().setArguments(bundle);
		// Skipped once the activity is finishing. commitAllowingStateLoss does not throw if state
		// was already saved, but the change can be lost on restore.
		if (!isFinishing()) {
			FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
			transation.replace(R.id.merchant_home_list_container,
					listFragmentRef.get(), "");
			transation.commitAllowingStateLoss();
			swipeLayout.setEnabled(true);
			actionBar.setFocusable(true);
			actionBar.setFocusableInTouchMode(true);
			actionBar.requestFocus();
		}
	}

	// 编号请求
	public void loadMerchantById(String merchantId, BaseRequest loadCallback) {
		// The cart icon is hidden whenever the merchant is looked up by id or account.
		shopCartView.setVisibility(View.GONE);
		ApiRequests.getMerchanifonByAccount(merchantId, loadCallback);
	}

	// 商户账号请求接口
	public void loadMerchantByAccount(String merchantAccount,
			BaseRequest loadCallback) {
		shopCartView.setVisibility(View.GONE);
		ApiRequests.getMerchanifonById(merchantAccount, loadCallback);
	}

	/**
	 * 根据透明度设置统一主题
	 */
	private void updateActionBarTheme(boolean needBlues) {
		// The blue branch reapplies its settings on every call past the threshold, while the white
		// branch runs only when the theme is not already WHITE; the divider line is toggled only
		// below Lollipop.
		if (needBlues) {
			actionBarFrame.setBackgroundResource(R.color.white);
			actionBar.setThemeBlue();
			actionBar.setImgRight(R.drawable.selector_icon_message_blue);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				actionBar.getLine1().setVisibility(View.VISIBLE);
			}
		} else {
			if (actionBar.getTheme() != ThemeType.WHITE) {
				actionBarFrame.setBackgroundResource(R.color.transparent);
				actionBar.setThemeWhite();
				actionBar.setImgRight(R.drawable.selector_icon_message_white);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					actionBar.getLine1().setVisibility(View.GONE);
				}
			}
		}
	}

	/**********************************
	 * 处理跳转页面的返回结果
	 ****************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The badge is recounted first whatever the result. RESULT_OK refreshes the fragment's
		// counts, result 438 empties the cart and totals, and 701 passes the returned PartyData
		// straight back to this screen's caller.
		if (requestCode == 438) {
			// 更新数量
			updateCartBadge(countCartItems());
			if (resultCode == RESULT_OK) {
				listFragmentRef.get().refreshCartCounts();
			} else if (resultCode == 438) {
				clearOrderAndRefresh();
			} else if (resultCode == 701) {
				// 选合单
				partyData = (PartyData) data
						.getSerializableExtra("key_bundle_data");
				returnPartyData();
			}
		} else if (requestCode == 441) {
			updateCartBadge(countCartItems());
			// For request 441 the branch depends on whether the cart is now empty. Empty: 703 is
			// forwarded and the screen closes, 701 or a cancel returns the PartyData upward, and
			// 702 hands it to the fragment and clears its cart items.
			if (appContext.getCartItems().size() == 0) {
				if (resultCode == 703) {
					setResult(703);
					finish();
				} else if (resultCode == 701) {
					partyData = (PartyData) data
							.getSerializableExtra("key_bundle_data");
					returnPartyData();
				} else if (resultCode == RESULT_CANCELED) {
					partyData = (PartyData) data
							.getSerializableExtra("key_bundle_data");
					returnPartyData();
				} else if (resultCode == 702) {
					partyData = (PartyData) data
							.getSerializableExtra("key_bundle_data");
					listFragmentRef.get().setPartyData(partyData);
					listFragmentRef.get().clearCartItems();
				}
			} else {
				// Non-empty: 702 hands the PartyData to the fragment and syncs its items with the
				// cart, 701 only stores it, and any other result refreshes counts.
				if (resultCode == 702) {
					partyData = (PartyData) data
							.getSerializableExtra("key_bundle_data");
					listFragmentRef.get().setPartyData(partyData);
					listFragmentRef.get().syncCartToItems();
				} else if (resultCode == 701) {
					partyData = (PartyData) data
							.getSerializableExtra("key_bundle_data");
				} else {
					listFragmentRef.get().refreshCartCounts();
				}
			}
		} else if (requestCode == 448) {
			// Result 403 submits the cart as an order.
			if (resultCode == 403) {
				submitOrder();
			}
		} else if (requestCode == 401) {
			// Result 408 opens the details of the stored recommend id, resets it to an empty
			// string and closes this screen.
			if (resultCode == 408) {
				ActivityNavigator.openOrderDetails((Context) this,
						(OrderInfo) null, String.valueOf(appContext.getRecommendId()));
				appContext.setRecommendId("");
				finish();
			}
		}
	}

	/**
	 * Ends this screen with result 701 and the current partyData under key_bundle_data, the same
	 * key it arrived with.
	 */
	private void returnPartyData() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_bundle_data", partyData);
		intent.putExtras(bundle);
		setResult(701, intent);
		finish();
	}

	/**
	 * Needs the list fragment to exist, since it resets the fragment's item counts; the totals are
	 * zeroed directly, not recomputed.
	 */
	private void clearOrderAndRefresh() {
		appContext.getCartItems().clear();
		listFragmentRef.get().resetItemNums();
		totalPrice = 0;
		totalRebatePrice = 0;
		updatePriceText();
		updateCartBadge(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the totals from the cart each time the screen comes back to the front, so
		// changes made on other screens appear.
		recalculateCartPrices();
	}

	public void refreshCartBadge() {
		updateCartBadge(countCartItems());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cart lives only as long as this screen.
		appContext.getCartItems().clear();
	}	

	/**获取购物车条目的数量*/
	private int countCartItems() {
		// Sums quantities, not entries: entries with counts 2 and 3 give 5, and an empty cart
		// gives 0.
		int nums = 0;
		if (appContext.getCartItems().size() > 0) {
			nums = 0;
			for (OrderItemInfo info : appContext.getCartItems()) {
				nums += info.getItemNum();
			}
		}
		return nums;
	}

	private void submitOrder() {
		// One CheckOutData per cart entry; the second setSourceType call replaces the entry's own
		// source type, so every line is sent as BX.
		List<CheckOutData> checkOutDatas = new ArrayList<CheckOutData>();

		for (OrderItemInfo orderItemInfo : appContext.getCartItems()) {
			CheckOutData checkOutData = new CheckOutData();
			checkOutData.setId(orderItemInfo.getId());
			checkOutData.setSourceType(orderItemInfo.getSourceType());
			checkOutData.setItemNum(orderItemInfo.getItemNum());
			checkOutData.setMerchantId(orderItemInfo.getMerchantId());
			checkOutData.setSourceId(orderItemInfo.getSourceId());
			checkOutData.setSourceType(ItemsSourceType.BX.getValueStr());
			checkOutDatas.add(checkOutData);
		}
		requestCheckout(appContext.getLoginUser(), checkOutDatas, recommendCallback);
	}

	// 提交订单请求
	public void requestCheckout(User user, List<CheckOutData> checkOutDatas, BaseRequest checkoutCallback) {
		// The loading dialog shown here is closed by recommendCallback on failure, on the error
		// paths, or later in the detail and success steps.
		showLoading();
		ApiRequests.settleRecommend(user, "0", checkOutDatas, checkoutCallback);
	}

	// ====================================网络回调====================================================
	/***** 提交订单 *****/
	public BaseRequest recommendCallback = new BaseRequest() {
		@Override
		public void onFailure(Object reserved) {
			hideLoading();
		}

		@Override
		public void onSuccess(String json) {
			try {
				List<Long> recommendIds = AppContext.fromJson(
						new JSONObject(json).getJSONArray("recommendIds").toString(),
						new TypeToken<List<Long>>() {
						});
				// With exactly one recommend id, its detail is fetched and opened. With several
				// ids, the submitted-orders screen opens instead. None is shown as an error.
				if (recommendIds != null && recommendIds.size() == 1) {
					// The id is kept on appContext as text; the detail fetch and the 408 result of
					// request 401 both read it from there.
					appContext.setRecommendId(String.valueOf(recommendIds.get(0)));
					showLoading();
					ApiRequests.getRecommendById(appContext.getRecommendId(),
							String.valueOf(false),
							MerchantHome2Activity.this.orderDetailCallback);
				} else if (recommendIds != null && recommendIds.size() > 1) {
					// 多个订单时直接走提交成功流程
					onSubmitOrderSuccess();
				} else {
					hideLoading();
					AppContext.showToast(getString(R.string.json_error));
				}
			} catch (JSONException e) {
				hideLoading();
				AppContext.showToast(getString(R.string.json_error));
			}
		}
	};

	/***** 获取订单详情 ******/
	private BaseRequest orderDetailCallback = new BaseRequest() {
		@Override
		public void onFailure(Object reserved) {
			hideLoading();
			AppContext
					.showToast(getString(R.string.json_error));
		}

		@Override
		public void onSuccess(String json) {
			// The loading dialog is dismissed before parsing. A missing "recommend" object ends in
			// the catch, which logs it and shows an error, and the cart is then kept.
			hideLoading();
			try {
				JSONObject root = new JSONObject(json);
				JSONObject comment = root.getJSONObject("recommend");// 出错说明，没有数据
				orderInfo = new Gson().fromJson(comment.toString(),
						OrderInfo.class);
				ActivityNavigator.openWXPayEntry(
						MerchantHome2Activity.this, orderInfo, false);
				// The cart is emptied only after the payment screen has been opened.
				clearOrderAndRefresh();
			} catch (Exception e) {
				LogUtils.logError("error on getting order detail");
				AppContext.showToast(getString(R.string.json_error));
			}
		}
	};


	/**
	 * 获取operation button对象
	 * 
	 * @return
	 */
	public OperationButton getOperationButton() {
		return operationButton;
	}

	// 获取shop cart 对象
	public ImageView getShopCartView() {
		return shopCartView;
	}

	@Override
	public void onLoadMore() {
		// Load-more hands paging to the list fragment.
		listFragmentRef.get().loadNextPage();
	}

	@Override
	public void onRefresh() {
		// 先重置页数再刷新
		listFragmentRef.get().resetToFirstPage();
		appContext.getCartItems().clear();
		recalculateCartPrices();
	}

	private void showLoading() {
		// The dialog is built once and reused on later calls.
		if (progressDialog == null) {
			progressDialog = DialogHelper.createProgressDialog(this,
					getString(R.string.error_please_wait));
		}
		progressDialog.show();
	}

	private void hideLoading() {
		// The guard makes repeated or early calls harmless.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
