/*
 * Shows up to 14 party tiles for the selected type on a single screen of fixed-size squares, and
 * flips one tile at a time on a timer. A load starts at creation, on a type tap, on
 * pull-to-refresh, and in onResume when a shared flag or the stored city id says the list is out
 * of date. Each load goes through loadParties to ApiRequests, and the result comes back in
 * partyCallback. On success, showParties shuffles the list, then lays out, binds and animates the
 * tiles, in that order. The paging counter, the in-flight flag and the handler/runnable pair for
 * the flip timer are shared by all of these paths.
 */
package calnelia.com.yidian.ui.fragment;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewIdListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ControlParentEventScrollView;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.Flip3dAnimation;
import calnelia.com.yidian.ui.widget.PartyTypeHorizontalScroll;
import calnelia.com.yidian.ui.widget.PartyUserInfoView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.LogUtils;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeRefresh;
	private PartyTypeHorizontalScroll typeScroll;
	private EmptyLayout emptyLayout;
	private RelativeLayout itemLayout;
	private View typeSpace;
	private ControlParentEventScrollView itemScrollView;
	/**
	 * Only items 11 to 14 are used by name, in setPlaceholderVisible. The other tiles are reached
	 * by child index in itemLayout, so the XML child order fixes which tile gets which party.
	 */
	private PartyUserInfoView partyItem1, partyItem2,
			partyItem3, partyItem4, partyItem5,
			partyItem6, partyItem7, partyItem8,
			partyItem9, partyItem10, partyItem11,
			partyItem12, partyItem13, partyItem14;
	/**
	 * A type id of 10000 is sent to the server as 0 (see loadParties).
	 */
	private long typeId = 0;
	// 当前页码
	private int page = 1;
	/**
	 * Milliseconds between the automatic single-tile flips, and also the delay before the first
	 * flip.
	 */
	private int refreshInterval = 2400;
	/**
	 * Each tile's entry flip starts this many milliseconds times its index after binding, so index
	 * 6 starts after 168 ms.
	 */
	private int animDelayStep = 28;
	private Handler refreshHandler;
	private Runnable refreshRunnable;
	/**
	 * Set by type taps and refresh so that a second tap is ignored until a response arrives. Loads
	 * from initView and onResume leave it false.
	 */
	private boolean requesting = false;
	private boolean viewCreated = false;
	/**
	 * Set by bindParties and cleared by loadParties and animateItems, so tiles animate only once
	 * per bind.
	 */
	private boolean listFilled = false;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_party_new;
	}

	@Override
	public void initView(View view) {
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.fragment_party_swipeRefresh);
		typeScroll = (PartyTypeHorizontalScroll) view
				.findViewById(R.id.party_new_type);
		emptyLayout = (EmptyLayout) view
				.findViewById(R.id.fragment_party_new_empty_layout);
		itemLayout = (RelativeLayout) view
				.findViewById(R.id.party_new_item_layout);
		typeSpace = view.findViewById(R.id.party_new_type_space);

		itemScrollView = (ControlParentEventScrollView) view
				.findViewById(R.id.party_new_item_layout_scrollview);

		partyItem1 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img1);
		partyItem2 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img2);
		partyItem3 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img3);
		partyItem4 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img4);
		partyItem5 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img5);
		partyItem6 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img6);
		partyItem7 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img7);
		partyItem8 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img8);
		partyItem9 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img9);

		partyItem10 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img10);
		partyItem11 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img11);
		partyItem12 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img12);
		partyItem13 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img13);
		partyItem14 = (PartyUserInfoView) view
				.findViewById(R.id.party_new_item_img14);
		viewCreated = true;
		// Stores the city at creation so onResume() can detect a later city change.
		putValue("key_city_current_id", ""
				+ AppContext.getInstance().getCityId());
		swipeRefresh.setColorSchemeResources(R.color.swiperefresh_color1,
				R.color.swiperefresh_color2, R.color.swiperefresh_color3,
				R.color.swiperefresh_color4);

		swipeRefresh.setOnRefreshListener(this);
		if (emptyLayout != null) {
			emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The empty layout works as a retry button: it restarts from page 1 of the
					// current type if a network is present.
					if (DeviceUtils.getNetworkTypeCode() != 0) {
						page = 1;
						loadParties(typeId, page);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyLayout.setErrorType(2);
						itemLayout.setVisibility(View.GONE);
					} else {
						AppContext.showToast(R.string.error_network_get_data);
						swipeRefresh.setEnabled(true);
						swipeRefresh.setRefreshing(false);
					}
				}
			});
		}
		initTypeScroll();
		// When there is no network, no request is made and error type 1 is shown instead of the
		// loading type 2.
		if (DeviceUtils.getNetworkTypeCode() != 0) {
			loadParties(typeId, page);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.setErrorType(2);
			itemLayout.setVisibility(View.GONE);
		} else {
			if (emptyLayout != null&&swipeRefresh!=null) {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyLayout.setErrorType(1);
				itemLayout.setVisibility(View.GONE);
			}

		}

	}

	// 加载类别的回调函数
	private OnViewIdListener typeClickListener = new OnViewIdListener() {

		// A tapped type clears the cached parties so that a shortfall in the new type is not
		// filled with tiles of the previous type.
		@Override
		public void onPartyTypeClick(View view, long id) {
			// 判断是否连接网络
			if (DeviceUtils.getNetworkTypeCode() != 0) {
				// 判断是否处于请求状态，避免重复点击
				if (!requesting) {
					swipeRefresh.setEnabled(false);
					requesting = true;
					typeId = id;
					page = 1;
					appContext.getCachedParties().clear();
					loadParties(typeId, page);
				}
			} else {
				AppContext.showToast(R.string.error_network_get_data);
				swipeRefresh.setEnabled(true);
				swipeRefresh.setRefreshing(false);
			}
		}
	};

	/**
	 * 初始化类别滚动条
	 */
	private void initTypeScroll() {
		typeScroll.setOnPartyTypeClickListener(typeClickListener);
		typeScroll.setupItems();
		typeScroll.getHeights();
		// 设置外层EmptyLayout高度
		setEmptyLayoutSize();
		// 同步高度参数
		syncTypeScrollHeight();
	}

	/**
	 * 设置LoadingLayout的大小
	 */
	private void setEmptyLayoutSize() {
		// The empty layout covers the full width of the grid, with height width + width/4. A 1080
		// px screen gives 1080 x 1350, the same box that layoutItems gives itemLayout.
		float partyHeight = DeviceUtils.getScreenWidth() / 2.0F / 2.0F;
		float emptyHeight = DeviceUtils.getScreenWidth();
		emptyHeight = emptyHeight + partyHeight;
		LinearLayout.LayoutParams emptyParam = new LinearLayout.LayoutParams(
				(new Float(DeviceUtils.getScreenWidth())).intValue(),
				(new Float(emptyHeight)).intValue());
		emptyLayout.setLayoutParams(emptyParam);
	}

	/**
	 * 从类型滚动条获得高度，设置主界面高度参数
	 */
	private void syncTypeScrollHeight() {
		// Applies the scroller's reported height to its LayoutParams, which must already be
		// LinearLayout params.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) typeScroll.getLayoutParams();
		para.height = typeScroll.getHeights();
		typeScroll.setLayoutParams(para);
	}

	/**
	 * 设置滚动条滚动到顶部后父级可以滚动
	 */
	private void setupScrollBorder(LinearLayout.LayoutParams param) {
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) typeScroll.getLayoutParams();
		// Jumps the tile list back to the top each time the items are laid out again.
		itemScrollView.fullScroll(View.FOCUS_UP);
		itemScrollView
				.setOnBorderListener(new ControlParentEventScrollView.ScrollBorderListener() {
					@Override
					public void onBottomReached() {
						// At the bottom or in the middle, the parent may not steal touches. Only
						// at the top are touches released and swipe-to-refresh enabled, so a pull
						// refreshes only from the top of the list.
						itemScrollView.getParent()
								.requestDisallowInterceptTouchEvent(true);

					}

					@Override
					public void onTopReached() {
						itemScrollView.getParent()
								.requestDisallowInterceptTouchEvent(false);
						swipeRefresh.setEnabled(true);
					}

					@Override
					public void onMiddle() {
						itemScrollView.getParent()
								.requestDisallowInterceptTouchEvent(true);
						swipeRefresh.setEnabled(false);

					}

				});
		// A non-positive height from the scroller is not applied, so a measure made before layout
		// does not collapse it.
		para.height = typeScroll.getHeights();
		if (para.height > 0) {
			typeScroll.setLayoutParams(para);
		}
	}

	/**
	 * 绘制聚会数据
	 * 
	 * @param partyPagers
	 */
	private void showParties(List<PartyInfo> partyPagers) {
		// 判断是否将全部数据分页显示完毕
		if (14 == partyPagers.size()) {
			// Only a full page of 14 is handed to appContext. A short page sets page to 0, so the
			// next refresh (page + 1) asks for page 1 again.
			appContext.setParties(partyPagers);
		} else {
			page = 0;
		}
		// The list is shuffled here and shuffled again in bindParties after any top-up.
		shuffleParties(partyPagers);
		layoutItems(partyPagers.size());
		bindParties(partyPagers);
		animateItems(partyPagers);
	}

	/**
	 * 随机聚会数据的展示顺序
	 * 
	 * @param partyPagers
	 */
	private void shuffleParties(List<PartyInfo> partyPagers) {
		Collections.shuffle(partyPagers);
	}

	/**
	 * 根据类型ID加载聚会列表
	 * 
	 * @param typeId
	 * @param page
	 */
	private void loadParties(long typeId, int page) {
		emptyLayout.setErrorType(2);
		stopAutoAnimation();
		// Maps 10000 to 0 on the local copy only; the typeId field keeps the selected value.
		typeId = typeId == 10000 ? 0 : typeId;
		listFilled = false;
		// Pages run from 1 to 10. When refresh increments past 10, the request wraps to page 1 and
		// the field is reset, so the order is 10 → 11 → page 1.
		if (page != 11) {
			ApiRequests.getPartyListNew(appContext.getLoginAccount(), page, typeId, 14, partyCallback);
		} else {
			page = 1;
			this.page = page;
			ApiRequests.getPartyListNew(appContext.getLoginAccount(), page, typeId, 14, partyCallback);
		}

	}

	/**
	 * 布置聚会位置
	 * 
	 * @param size
	 */
	private void layoutItems(int size) {
		// 大尺寸为屏幕宽度的一半
		float itemWidthHeight = DeviceUtils.getScreenWidth() / 2.0F;
		// 再缩小2倍
		float itemWidthHeight2 = itemWidthHeight / 2;
		// 容器宽为屏幕宽度，高为屏幕宽度加小尺寸
		LinearLayout.LayoutParams itemsPara = new LinearLayout.LayoutParams(
				(new Float(DeviceUtils.getScreenWidth())).intValue(),
				(new Float(DeviceUtils.getScreenWidth() + itemWidthHeight2))
						.intValue());
		// Layout sizes come from screen width alone. Width 1080 gives 540 px large tiles, 270 px
		// small tiles and a 1080 x 1350 container.
		typeSpace.setVisibility(View.VISIBLE);
		itemLayout.setLayoutParams(itemsPara);
		// 根据项目数量设置参数
		for (int i = 0; i < size; i++) {
			// The last four tiles are made visible before sizing; bindParties hides any tile it
			// does not fill.
			setPlaceholderVisible(true);
			if (itemLayout.getChildAt(i) != null
					&& itemLayout.getChildAt(i) instanceof PartyUserInfoView) {
				PartyUserInfoView item = (PartyUserInfoView) itemLayout
						.getChildAt(i);
				// 索引0和9的item使用大尺寸
				if (i == 0 || i == 9) {
					// Indices 0 and 9 are the large half-width squares; every other tile is a
					// quarter-width square.
					setItemSize(item, itemWidthHeight);
				} else {
					setItemSize(item, itemWidthHeight2);
				}
				setItemClickListener(item);
			}
		}
		// Attaches the scroll-border listener only after the container size is known.
		setupScrollBorder(itemsPara);
	}

	/**
	 * 将获得的聚会填充到布局中
	 * 
	 * @param partyPagers
	 */
	private void bindParties(List<PartyInfo> partyPagers) {
		// A short page is filled up to 14 from the shuffled cache, but only if the cache holds
		// more than 9 entries. Nine fetched parties take 5 cached ones.
		if (14 != partyPagers.size()) {
			if (appContext.getCachedParties() != null && appContext.getCachedParties().size() > 9) {
				int size = 14 - partyPagers.size();
				List<PartyInfo> list = appContext.getCachedParties();
				shuffleParties(list);
				for (int i = 0; i < size; i++) {
					partyPagers.add(list.get(i));
				}

			}
		}
		// Hides and clears all 14 tiles first, so tiles beyond the new list's length stay hidden.
		for (int i = 0; i < 14; i++) {
			if (itemLayout.getChildAt(i) != null
					&& itemLayout.getChildAt(i) instanceof PartyUserInfoView) {
				PartyUserInfoView item = (PartyUserInfoView) itemLayout
						.getChildAt(i);
				item.setVisibility(View.GONE);
				item.clearAnimation();
				item.destroyDrawingCache();
			}
		}
		// Tile i shows list entry i, for as many entries as there are tile children.
		shuffleParties(partyPagers);
		for (int i = 0; i < partyPagers.size(); i++) {
			if (itemLayout.getChildAt(i) != null
					&& itemLayout.getChildAt(i) instanceof PartyUserInfoView) {
				PartyUserInfoView item = (PartyUserInfoView) itemLayout
						.getChildAt(i);
				item.setVisibility(View.VISIBLE);
				item.bindInfo(partyPagers.get(i));
			}
		}
		// Marks the grid as filled so that the following animateItems call runs.
		listFilled = true;
	}

	/**
	 * 设置UserInfoView的大小
	 * 
	 * @param item
	 * @param size
	 */
	private void setItemSize(PartyUserInfoView item, float size) {
		RelativeLayout.LayoutParams itemParam = (RelativeLayout.LayoutParams) item.getLayoutParams();
		itemParam.width = (new Float(size)).intValue();
		itemParam.height = (new Float(size)).intValue();
		item.setLayoutParams(itemParam);
	}

	/**
	 * 给每个PartItem设置点击监听
	 * 
	 * @param item
	 */
	private void setItemClickListener(PartyUserInfoView item) {
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PartyUserInfoView userInfo = (PartyUserInfoView) v;
				PartyInfo pInfo = userInfo.getPartyInfo();
				// Opens the detail screen for whatever party the tile was last bound to.
				ActivityNavigator.openPartyDetail(getActivity(), pInfo.getId());
			}
		});
	}

	/**
	 * The same callback serves every load, so a late response from an earlier type or page still
	 * replaces the grid.
	 */
	public BaseRequest partyCallback = new BaseRequest() {

		@Override
		public void onFailure(Object error) {
			// A failure clears the in-flight flag, shows error type 1, hides the grid and gives
			// pull-to-refresh back to the user.
			requesting = false;
			if (emptyLayout != null&&swipeRefresh!=null) {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyLayout.setErrorType(1);
				itemLayout.setVisibility(View.GONE);
				swipeRefresh.setEnabled(true);
				swipeRefresh.setRefreshing(false);
			}
		}

		@Override
		public void onSuccess(String response) {
			try {
				// The swipe spinner is reset only when a tap or refresh started this request.
				if (requesting) {
					swipeRefresh.setEnabled(true);
					swipeRefresh.setRefreshing(false);
					requesting = false;
				}
				JSONObject jsonObject = new JSONObject(response);
				// The tile list is read from the "partys" array and parsed with Gson through
				// AppContext.fromJson.
				JSONArray partyArray = jsonObject.getJSONArray("partys");
				List<PartyInfo> partyPagers = AppContext.fromJson(
						partyArray.toString(),
						new TypeToken<List<PartyInfo>>() {
						});
				// An empty result falls back to the cached parties if there are more than 9 of
				// them; otherwise error type 3 is shown. Either way the page resets to 0.
				if (partyPagers == null || partyPagers.size() <= 0) {
					// 加载缓存中的数据
					if (appContext.getCachedParties() != null && appContext.getCachedParties().size() > 9) {
						showParties(appContext.getCachedParties());
						emptyLayout.setVisibility(View.GONE);
						itemLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
						emptyLayout.setErrorType(3);
						itemLayout.setVisibility(View.GONE);
					}
					page = 0;
				} else {
					// 停止自动动画
					stopAutoAnimation();
					showParties(partyPagers);
					emptyLayout.setVisibility(View.GONE);
					itemLayout.setVisibility(View.VISIBLE);
				}
			} catch (Exception exception) {
				LogUtils.logError("***" + exception.toString());
				// Any parse or binding exception is logged and handled as a failed request.
				onFailure(exception);
			}
		}
	};

	/**
	 * 判断屏幕是否为16:9的比例
	 */
	public boolean isSixteenNineScreen() {
		boolean flag = false;
		// Compares width/height with 9/16 by exact float equality, so only an exact 16:9 screen
		// counts. On such a screen the flip and stop loops cover 14 tiles instead of 10.
		float sourceRatio = DeviceUtils.getScreenWidth()
				/ DeviceUtils.getScreenHeight();
		if (sourceRatio == (float) 9 / 16) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 设置item的动画效果
	 * 
	 * @param dataList
	 */
	private void animateItems(List<PartyInfo> dataList) {
		if (listFilled) {
			// Picks 0 or 1 at random: 0 flips the even-indexed tiles and 1 flips the odd-indexed
			// tiles.
			int animcounts = new Random().nextInt(2);
			for (int i = 0; i < dataList.size(); i++) {
				if (itemLayout.getChildAt(i) != null
						&& itemLayout.getChildAt(i) instanceof PartyUserInfoView) {
					animateItem(i, animcounts);
				}
			}
			startAutoAnimation(dataList.size());
			listFilled = false;
		}
	}

	/**
	 * 为每个聚会添加相应动画效果，0为偶数索引加载 1为奇数索引加载
	 * 
	 * @param index
	 */
	private void animateItem(final int index, final int anim) {
		final PartyUserInfoView itemView = (PartyUserInfoView) itemLayout
				.getChildAt(index);
		if (anim == 0) {
			// Each tile gets its own Handler post, and there is no reference to cancel it.
			// stopAutoAnimation clears tile animations but does not remove these posts.
			if (index % 2 != 1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Flip3dAnimation.startFlip(itemView);
					}
				}, animDelayStep * index);
			}
		} else if (anim == 1) {
			if (index % 2 != 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Flip3dAnimation.startFlip(itemView);
					}
				}, animDelayStep * index);
			}
		}

	}

	/**
	 * 开启动画定时器
	 */
	private void startAutoAnimation(final int count) {
		if (refreshHandler == null)
			refreshHandler = new Handler();
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				// Chooses which child to flip. With more than 9 tiles and a non-empty cache, the
				// pick is among the first 10 (or 14 on 16:9 screens). Otherwise it is among the
				// first max(count, 2).
				int loopsize = 10;
				int randPos = 10;
				if (PartyNewFragment.this.isSixteenNineScreen()) {
					loopsize = 14;
				}
				if (count > 9 && appContext.getCachedParties() != null
						&& appContext.getCachedParties().size() > 0) {
					randPos = new Random().nextInt(loopsize);
				} else {
					// For count 5 the pick is in 0..4; for count 0 or 1 the bound is 2, but the
					// flip below still targets child 0.
					loopsize = 2;
					loopsize = count > 1 ? count : loopsize;
					randPos = new Random().nextInt(loopsize);
				}
				// The runnable reposts itself only when the chosen child is a tile. If it is not,
				// the chain stops until the next start.
				if (itemLayout != null
						&& itemLayout.getChildAt(count > 1 ? randPos : 0) != null
						&& itemLayout.getChildAt(count > 1 ? randPos : 0) instanceof PartyUserInfoView) {
					final PartyUserInfoView itemView = (PartyUserInfoView) itemLayout
							.getChildAt(count > 1 ? randPos : 0);
					Flip3dAnimation.startFlip(itemLayout
							.getChildAt(count > 1 ? randPos : 0) instanceof PartyUserInfoView ? (PartyUserInfoView) itemLayout
							.getChildAt(count <= 1 ? 0 : randPos)
							: itemView);
					// Each start creates a new runnable and keeps only the latest one in
					// refreshRunnable. That one is the only runnable stopAutoAnimation can remove.
					refreshHandler.postDelayed(this, refreshInterval);
				}
			}
		};
		// 延迟固定时间开始第一次翻转
		refreshHandler.postDelayed(refreshRunnable, refreshInterval);
	}

	/*
	 * 下拉刷新操作，加载下一页
	 */
	@Override
	public void onRefresh() {
		if (DeviceUtils.getNetworkTypeCode() != 0) {
			swipeRefresh.setRefreshing(true);
			swipeRefresh.setEnabled(false);
			requesting = true;
			stopAutoAnimation();
			// Refresh moves to the next page rather than reloading the current one. Together with
			// the reset to 0 on a short page and the wrap after 10, this cycles through pages.
			page = page + 1;
			loadParties(typeId, page);
			putValue("key_city_current_id", ""
					+ AppContext.getInstance().getCityId());
		} else {
			AppContext.showToast(R.string.error_network_get_data);
			swipeRefresh.setEnabled(true);
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		stopAutoAnimation();
		// 复位刷新状态
		if (!TextUtils.isEmpty(getValue("key_tab_id")))
			if (getValue("key_tab_id").equals("me")) {
				// Coming back with key_tab_id set to "me" clears any refresh spinner that was left
				// showing.
				resetRefresh();
			}

		if (DeviceUtils.getNetworkTypeCode() != 0) {
			// A newly created party reloads the first page of all types and clears the flag, so it
			// triggers only once.
			if (TextUtils.equals(getValue("KEY_NEW_PARTY_CREATED_FOR_LIST"), "true")) {
				typeId = 0;
				page = 1;
				stopAutoAnimation();
				loadParties(typeId, page);
				putValue("KEY_NEW_PARTY_CREATED_FOR_LIST", "false");
				typeScroll.resetSelection();
			}
			// A city id that differs from the one stored at creation or at the last refresh clears
			// the cache and reloads. Otherwise the flip timer restarts over the tiles already
			// shown.
			if (viewCreated
					&& !TextUtils.equals(
							getValue("key_city_current_id"),
							""
									+ AppContext.getInstance().getCityId())) {
				appContext.getCachedParties().clear();
				stopAutoAnimation();
				typeId = 0;
				page = 1;
				typeScroll.resetSelection();
				loadParties(typeId, page);
				putValue("key_city_current_id", ""
						+ AppContext.getInstance().getCityId());
			} else {
				restartAutoAnimation();
			}
			// A changed party list triggers a reload of the current type and page. It also sets
			// flags in appContext for the joined list and the profile.
			if (appContext.partyListChanged) {
				stopAutoAnimation();
				appContext.partyListChanged = false;
				loadParties(typeId, page);
				appContext.joinedListChanged = true;
				appContext.profileChanged = true;
			}

			// Checked after the reloads above, so one resume can send more than one request.
			if (appContext.partyListReload) {
				appContext.partyListReload = false;
				loadParties(typeId, page);
			}

			// 打开指定的聚会详情
			if (!TextUtils.isEmpty(getValue("key_intent_party_id"))) {
				// The stored party id is cleared before navigating, so returning from the detail
				// screen does not open it again. The value must parse as a long.
				String partyid = getValue("key_intent_party_id");
				putValue("key_intent_party_id", "");
				ActivityNavigator.openPartyDetail(getActivity(),
						Long.valueOf(partyid));
			}
		} else {
			AppContext.showToast(R.string.error_network_get_data);
			swipeRefresh.setEnabled(true);
			swipeRefresh.setRefreshing(false);
		}
	}

	private void resetRefresh() {
		if (swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setEnabled(true);
			swipeRefresh.destroyDrawingCache();
			swipeRefresh.clearAnimation();
			swipeRefresh.refreshDrawableState();
		}
	}

	public void stopAutoAnimation() {
		int loopsize = 0;
		// Removes only the latest flip runnable, then clears animations on the first 10 tiles, or
		// 14 on a 16:9 screen.
		if (refreshHandler != null && refreshRunnable != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
		}
		if (isSixteenNineScreen()) {
			loopsize = 14;
		} else {
			loopsize = 10;
		}
		for (int i = 0; i < loopsize; i++) {
			if (itemLayout != null && itemLayout.getChildAt(i) != null
					&& itemLayout.getChildAt(i) instanceof PartyUserInfoView) {
				PartyUserInfoView item = (PartyUserInfoView) itemLayout
						.getChildAt(i);
				item.clearAnimation();
				item.destroyDrawingCache();
			}
		}
	}

	public void restartAutoAnimation() {
		int count = 0;
		int loopsize = 0;
		if (isSixteenNineScreen()) {
			loopsize = 14;
		} else {
			loopsize = 10;
		}
		// Counts only the visible tiles among the first 10 or 14, so the restarted timer picks
		// among tiles that show data.
		for (int i = 0; i < loopsize; i++) {
			if (itemLayout != null && itemLayout.getChildAt(i) != null
					&& itemLayout.getChildAt(i) instanceof PartyUserInfoView) {
				if (((PartyUserInfoView) itemLayout.getChildAt(i))
						.getVisibility() == View.VISIBLE) {
					count++;
				}
			}
		}
		startAutoAnimation(count);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAutoAnimation();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopAutoAnimation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flip timer is stopped at each of pause, stop and destroy, and restarted only in
		// onResume.
		stopAutoAnimation();
		LogUtils.logError("*************onPause party_New_fragment");

	}

	/**
	 * Shows or hides the four tiles held by name; layoutItems always passes true.
	 */
	private void setPlaceholderVisible(boolean visible) {
		partyItem11.setVisibility(visible ? View.VISIBLE : View.GONE);
		partyItem12.setVisibility(visible ? View.VISIBLE : View.GONE);
		partyItem13.setVisibility(visible ? View.VISIBLE : View.GONE);
		partyItem14.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
