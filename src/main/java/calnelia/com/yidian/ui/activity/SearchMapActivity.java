/*
 * Search screen with three tabs in a ViewPager, linked to a SlidingTabLayout. takePhoto reads the
 * trimmed text and sends it to the fragment at the current page. Enter runs it with searchKey
 * true, and changing tabs runs it with false. A result for request 406 with RESULT_OK closes the
 * screen.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PagerFragmentAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.MerchantSearchFragment;
import calnelia.com.yidian.ui.fragment.MerchantSearchFragment2;
import calnelia.com.yidian.ui.fragment.UserSearchFragment;
import calnelia.com.yidian.ui.widget.EnableTouchLinearLayout;
import calnelia.com.yidian.ui.widget.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 搜索地图
 */
public class SearchMapActivity extends BaseActivity {

	private EditText searchEdit;
	private TextView cancelText;
	private LinearLayout cancelBody;
	private EnableTouchLinearLayout body;
	private SlidingTabLayout tabs;
	private ArrayList<Fragment> fragments;
	private PagerFragmentAdapter pagerAdapter;
	private ViewPager viewPager;

	@Override
	protected void initViews() {
		cancelText = (TextView) findViewById(R.id.search_map_cancel);
		searchEdit = (EditText) findViewById(R.id.search_map_edit_text);
		cancelBody = (LinearLayout) findViewById(R.id.search_map_cancel_body);
		body = (EnableTouchLinearLayout) findViewById(R.id.search_map_body);
		tabs = (SlidingTabLayout) findViewById(R.id.search_map_sliding_tabs);
		viewPager = (ViewPager) findViewById(R.id.search_map_viewpager);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_search_map;
	}

	@Override
	public void initListeners() {
		// The fragment order, the title order and the index checks in takePhoto must agree: 0
		// UserSearchFragment, 1 MerchantSearchFragment2, 2 MerchantSearchFragment. Reordering
		// breaks the casts there.
		pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
		fragments = new ArrayList<>();
		fragments.add(new UserSearchFragment());
		fragments.add(new MerchantSearchFragment2());
		fragments.add(new MerchantSearchFragment());
		pagerAdapter.setFragments(fragments);
		ArrayList<String> titles = new ArrayList<>();
		titles.add(getString(R.string.search_map_tab_text_user));
		titles.add(getString(R.string.search_map_tab_text_merchant));
		titles.add(getString(R.string.search_map_tab_text_goods));
		pagerAdapter.setTitles(titles);
		tabs.setDistributeEvenly(true);
		tabs.setmDefaultBottomBorderColor(R.color.black26);
		tabs.setDefaultSelectedIndicatorColor(R.color.new_theme_gold);
		tabs.setDefaultTextColor(R.color.new_theme_grey);
		tabs.setSelectedTextColor(R.color.new_theme_gold);
		// Each tab is inflated from wg_search_map_tab_view, and its label goes into
		// search_map_tab_text.
		tabs.setCustomTabView(R.layout.wg_search_map_tab_view,0,R.id.search_map_tab_text,new ArrayList<>(),new ArrayList<>());
		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// Every tab position gets the same indicator color.
				return R.color.new_theme_gold;
			}
		});
		viewPager.setAdapter(pagerAdapter);
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A newly selected tab searches with the current text, even when it is empty,
				// because searchKey false skips the empty-text toast.
				takePhoto(false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		cancelBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of Enter searches, so one key press searches once. Returning
				// false lets the event continue to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					takePhoto(true);
				}
				return false;
			}
		});
		ArrayList<EditText> editTextList = new ArrayList<>();
		editTextList.add(searchEdit);
		body.setIsEnableMoveHideInput(true,editTextList);
	}

	@Override
	public void loadData() {

	}

	@Override
	public void onClick(View v) {
		// Any click routed here forces the soft keyboard up for searchEdit.
		showKeyboard();
	}

	public String initSwipeBack() {
		// Returns the raw text; unlike takePhoto, it does not trim.
		return searchEdit.getText().toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 406 with RESULT_OK finishes; all other results are ignored.
		if(requestCode == 406) {
			if(resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	public void takePhoto(boolean searchKey) {
		String keyword = searchEdit.getText().toString().trim();
		// The toast appears only for empty text from Enter. Example: "  " trims to "", so Enter
		// shows the toast, while a tab change still calls search with "".
		if (TextUtils.isEmpty(keyword)&&searchKey) {
			AppContext.showToast(getString(R.string.search_map_text_content));
		} else {
			// Index 0 and 1 call search, while index 2 calls searchMerchants; each gets the
			// keyword, false and searchKey.
			if(viewPager.getCurrentItem() == 0) {
				((UserSearchFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).search(keyword,false,searchKey);
			} else if(viewPager.getCurrentItem() == 1) {
				((MerchantSearchFragment2)pagerAdapter.getItem(viewPager.getCurrentItem())).search(keyword,false,searchKey);
			} else if(viewPager.getCurrentItem() == 2) {
				((MerchantSearchFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).searchMerchants(keyword,false,searchKey);
			}
		}
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard on searchEdit even if it was hidden explicitly.
		imm.showSoftInput(searchEdit,InputMethodManager.SHOW_FORCED);
	}
}
