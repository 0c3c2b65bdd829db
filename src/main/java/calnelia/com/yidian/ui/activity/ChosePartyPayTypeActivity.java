/*
 * Shows a list of party payment modes and returns the chosen one to the caller. loadData reads the
 * current mode from "key_party_pay_id", defaulting to MePay's value, marks it in the adapter and
 * binds the list. Tapping a row finishes with RESULT_OK and a "payType" extra holding the tapped
 * row position. initListeners creates the adapter, so it has to run before loadData.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PayModeAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.GenderView;
import calnelia.com.yidian.ui.widget.NewActionBar;

public class ChosePartyPayTypeActivity extends BaseActivity {

	private NewActionBar actionBar;
	private ListView listView;
	private Toolbar toolbar;
	private PayModeAdapter adapter;
	/**
	 * Used both as a pay-type value and as a list row index in setSelectedIndex and getChildAt.
	 */
	private int selectedPayType = PartyPayType.MePay.getValue();

	@Override
	public void initViews() {
		actionBar = (NewActionBar) findViewById(R.id.party_pay_type_action_bar);
		listView = (ListView) findViewById(R.id.party_pay_type_list_view);
		toolbar = (Toolbar) findViewById(R.id.party_pay_type_toolbar);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_party_pay_type;
	}

	@Override
	public void initListeners() {
		adapter = new PayModeAdapter(this);
		actionBar.setActionBarClickListener(new OnViewStateListener() {
			@Override
			public void onLeftImgClick(View v) {

			}

			@Override
			public void onCenterImgClick(View v) {

			}

			@Override
			public void onRightBtnClick(View v) {

			}

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onSubTitleClick(View v) {
			}

			@Override
			public void onReturnClick(View v) {
				onBackPressed();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Either branch returns the tapped position. The second branch first moves the
				// check mark from the previously selected row to this one.
				GenderView genderCheckBox = (GenderView) view;
				/**
				 * if the clicked checkbox is already selected, return it directly.
				 */
				if (genderCheckBox.getIsChecked()) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("payType",position);
					intent.putExtras(b);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					/**
					 * set the selected gender checkbox to true.
					 */
					GenderView p = (GenderView) listView
							.getChildAt(selectedPayType);
					p.setIsChecked(false);
					genderCheckBox.setIsChecked(true);
					selectedPayType = position;
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("payType",position);
					intent.putExtras(b);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		listView.setDivider(null);

	}

	@Override
	public void loadData() {
		// The value from the caller is also the row the adapter marks as selected.
		selectedPayType = getIntent().getIntExtra("key_party_pay_id",PartyPayType.MePay.getValue());
		adapter.setSelectedIndex(selectedPayType);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

	}
}
