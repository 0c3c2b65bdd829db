/*
 * Shows the party types held by the application context, minus the first entry whose choosable
 * value is "1", and marks the row whose index arrives as "key_party_id". Tapping a row sends
 * RESULT_OK with that row's index in the filtered list under "position", then closes the screen.
 * If the tapped row was not yet checked, the previously selected row is unchecked (when it is on
 * screen) and the tapped row is checked before the result is sent. loadData hands the adapter to
 * the list view found in initViews, so initViews must run first.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyTypeAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.GenderView;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择活动类型
 */
public class ChosePartyTypeActivity extends BaseActivity {
    private NewActionBar actionBar;
    private ListView listView;
    private Toolbar toolbar;
    private PartyTypeAdapter adapter;

    /**
     * Filtered copy of the context's party types; it stays null if the context returns null, and
     * the adapter then receives null.
     */
    private List<PartyTypeInfo> partyTypes;
    /**
     * Index of the preselected row in the filtered list; it is also used to find that row's view
     * when the selection moves.
     */
    private int partyId;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.party_chose_type_action_bar);
        listView = (ListView) findViewById(R.id.party_chose_type_list_view);
        toolbar = (Toolbar)findViewById(R.id.party_chose_type_toolbar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chose_party_type;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) { }

            @Override
            public void onCenterImgClick(View view) { }

            @Override
            public void onRightBtnClick(View view) { }

            @Override
            public void onTitleClick(View view) { }

            @Override
            public void onSubTitleClick(View view) { }

            @Override
            public void onReturnClick(View view) {
                ChosePartyTypeActivity.this.onBackPressed();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes every row view supplied by the adapter is a GenderView; any other view
                // type would throw ClassCastException here.
                GenderView genderView = (GenderView) view;
                // Both branches send the same result; an already-checked row skips the check-mark
                // updates and just returns.
                if (genderView.getIsChecked()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("position", position);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // getChildAt counts only the rows currently laid out on screen, so partyId is
                    // offset by the first visible position; an off-screen row has no child view.
                    GenderView mLastGenderView = (GenderView) listView.getChildAt(partyId - listView.getFirstVisiblePosition());
                    // The previously selected row is only unchecked when it is currently laid out
                    // on screen.
                    if (mLastGenderView != null) {
                        mLastGenderView.setIsChecked(false);
                    }
                    genderView.setIsChecked(true);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("position", position);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        });
        // Removes the list dividers.
        listView.setDivider(null);

    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, so the first row is preselected.
        partyId = intent.getIntExtra("key_party_id", 0);
        adapter = new PartyTypeAdapter(this);
        // Must run before setPartyTypes so the adapter receives the filled, filtered list rather
        // than null.
        initSwipeBack();
        adapter.setPartyTypes(partyTypes);
        adapter.setSelectedIndex(partyId);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化内容
     */
    private void initSwipeBack() {
        // When the context returns null, partyTypes keeps whatever it held before.
        List<PartyTypeInfo> oldTypes = appContext.getPartyTypes();
        if(oldTypes != null){
            if (partyTypes == null){
                partyTypes = new ArrayList<>();
            }
            // Clearing first means repeated calls rebuild the list instead of appending
            // duplicates.
            partyTypes.clear();
            for (PartyTypeInfo oldType : oldTypes){
                partyTypes.add(oldType);
            }
            //移除第一个 choosable 为 "1" 的类型
            for (int i = 0; i < partyTypes.size(); i++) {
                String choosable = partyTypes.get(i).getChoosable();
                if (choosable.equals("1")) {
                    // The break stops after one removal; for example, choosable values "0","1","1"
                    // leave the first and third entries.
                    partyTypes.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
