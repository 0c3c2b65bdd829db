/*
 * A horizontal strip of hot users below a banner bar, each shown as a UserItemShort two ninths of
 * the screen wide. setData rebuilds the cells and tags each one with its User, so the item
 * listener can read the user from the tapped view. A touch listener on the scroll view switches an
 * ancestor SwipeRefreshLayout off during horizontal drags and back on afterwards. The banner bar's
 * subtitle tap calls moreClickListener directly, so setOnMoreBtnClickListener must be called
 * before that tap can happen.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnViewPressListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门用户
 * 
 *
 */
public class HotUsersItemNew extends LinearLayout implements View.OnClickListener {

	private Context context;

	private BannerBarView bannerBar;

	private HorizontalScrollView scrollView;
	private LinearLayout usersLayout;

	/** 更多按钮点击事件 **/
	private OnClickListener moreClickListener;

	/** 点击用户item的点击事件 **/
	private OnClickListener itemClickListener;

	private int itemWidth;

	public HotUsersItemNew(Context context) {
		this(context, null);
	}

	public HotUsersItemNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotUsersItemNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.wg_hot_users_item_new, this);

		scrollView = (HorizontalScrollView) this.findViewById(R.id.hot_users_scroll_view);

		usersLayout = (LinearLayout) this.findViewById(R.id.hot_users_users_list_new);

		bannerBar = (BannerBarView) this.findViewById(R.id.hot_user_banner_bar);

		// 1080 px × 2 / 9 = 240 px per cell, so about four and a half cells fit across the screen.
		itemWidth = (int)(AppContext.getInstance().getScreenWidth()*2f)/9;

		//解决Horizontal滑动冲突
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The SwipeRefreshLayout is looked for exactly five levels up. If the nesting
				// differs, the instanceof checks fail and refresh is left as it was.
				ViewParent vp = v.getParent().getParent().getParent().getParent().getParent();
				// MOVE turns pull-to-refresh off so the sideways drag isn't taken over. UP and
				// CANCEL turn it back on; without CANCEL, an interrupted gesture would leave
				// refresh disabled. Returning false lets the scroll view scroll normally.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (vp != null && vp instanceof SwipeRefreshLayout) {
							((SwipeRefreshLayout) vp).setEnabled(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (vp != null && vp instanceof SwipeRefreshLayout) {
							((SwipeRefreshLayout) vp).setEnabled(false);
						}
						break;
					default:
						break;
				}
				return false;
			}
		});

		// The title tap is ignored; only the subtitle acts as the "more" button.
		bannerBar.setOnBannerBarClickListener(new OnViewPressListener() {
			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onSubTitleClick(View v) {
				moreClickListener.onClick(v);
			}
		});

	}

	/** 设置数据 **/
	public void setData(Context context, List<User> users) {
		// A null or empty list leaves the existing cells in place.
		if (users != null&&users.size()>0) {

			List<User> list = new ArrayList<User>();
			list.addAll(users);

			if(usersLayout.getChildCount()>0){
				usersLayout.removeAllViews();
			}
			// Any exception ends the loop and is logged (debug builds only). Cells added before it
			// remain.
			try {
				for (User user : users) {
					UserItemShort userItem = new UserItemShort(context);
					// The tag carries the User so that listeners can read it back from the clicked
					// view.
					userItem.setTag(user);
					userItem.setWidth(itemWidth);
					userItem.setOnClickListener(this);
					usersLayout.addView(userItem);
					userItem.setData(user);
				}
			}catch(Exception e){
				LogUtils.logError("HotUsersItemNew setData: " + e.toString());
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only user cells are registered with this listener, and the check keeps other views out.
		if(v instanceof UserItemShort){
			if(itemClickListener!=null){
				itemClickListener.onClick(v);
			}
		}
	}

	/** 设置更多按钮点击事件 **/
	public void setOnMoreBtnClickListener(OnClickListener listener) {
		this.moreClickListener = listener;
	}

	/** 设置item点击事件 **/
	public void setOnItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}


}
