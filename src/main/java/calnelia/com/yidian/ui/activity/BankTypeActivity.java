/*
 * Shows a list of bank types, lets the user tap one and returns the tapped BankTypeInfo to the
 * caller. loadData first reads the preselected id from the launching intent. It then uses the list
 * cached in appContext if that list is non-empty, and otherwise asks the server through
 * ApiRequests.getBankList. bankListCallback parses the reply, caches it and calls initSwipeBack,
 * which marks the preselected item and binds the adapter. A tap unchecks every item, checks the
 * tapped one, puts it in the result under "key_bank_type_id" with RESULT_OK and finishes.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.BankTypeAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BankTypeInfo;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡类型选择页面
 */

public class BankTypeActivity extends BaseActivity {

    private NewActionBar actionBar;
    private NoVerScrollListView bankTypeList;
    private Toolbar toolbar;
    private EmptyLayout emptyLayout;
    private BankTypeAdapter adapter;
    /**
     * Set in loadData from the cache or in bankListCallback.onSuccess from the server reply; the
     * adapter is built on this same list.
     */
    private List<BankTypeInfo> bankTypes;
    /**
     * Preselected id used when the launching intent has no "key_bank_type_key" extra. It is
     * overwritten in loadData.
     */
    private int selectedId = 1;

    @Override
    public void initViews() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.bank_type_action_bar);
        bankTypeList = (NoVerScrollListView) findViewById(R.id.bank_type_list);
        emptyLayout = (EmptyLayout) findViewById(R.id.bank_type_empty_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_type;
    }

    @Override
    public void initListeners() {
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
        bankTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears every check first so only the tapped item ends checked; position i
                // indexes bankTypes directly because the adapter wraps this list.
                for (int j = 0; j < bankTypes.size(); j++) {
                    bankTypes.get(j).setCheck(false);
                }
                bankTypes.get(i).setCheck(true);
                adapter.notifyDataSetChanged();
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                // The whole BankTypeInfo goes back, and BindingBankCardActivity.onActivityResult
                // reads its name and id from this key.
                bundle.putSerializable("key_bank_type_id",bankTypes.get(i));
                it.putExtras(bundle);
                setResult(RESULT_OK, it);
                BankTypeActivity.this.finish();
            }
        });
    }

    @Override
    public void loadData() {
        // Falls back to 1 when the caller passes no id; markCheckedBankType compares every item's
        // id with this value.
        selectedId = getIntent().getIntExtra("key_bank_type_key", 1);
        // A null or empty cache is treated alike and leads to a network request, so the page
        // always ends with a list or the error layout.
        if (appContext.getBankTypes() != null && appContext.getBankTypes().size() > 0) {
            bankTypes = appContext.getBankTypes();
            initSwipeBack();
        } else {
            requestBankTypes();
        }
    }

    private void initSwipeBack() {
        // Marking runs before the adapter is created so the first draw already shows the
        // preselected check.
        markCheckedBankType();
        adapter = new BankTypeAdapter(getApplication(), bankTypes);
        bankTypeList.setAdapter(adapter);
        emptyLayout.setVisibility(View.GONE);
        bankTypeList.setVisibility(View.VISIBLE);
        bankTypeList.setDivider(null);
    }

    private void requestBankTypes() {
        ApiRequests.getBankList(bankListCallback);
    }

    @Override
    public void onClick(View view) {

    }

    private BaseRequest bankListCallback = new BaseRequest() {
        // On failure the empty layout shows the load error, and tapping it requests the list again.
        @Override
        public void onFailure(Object msg) {
            emptyLayout.setErrorType(1);
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.setErrorType(2);
                    // The retry goes through the same bankListCallback, so a second failure sets
                    // up the error layout and this listener again.
                    requestBankTypes();
                }
            });
        }

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                // The reply must be an object with a "banks" array; a missing key or bad JSON
                // throws and is only logged, so the list is not bound and nothing is cached.
                JSONArray arr = object.getJSONArray("banks");
                bankTypes = AppContext.fromJson(arr.toString(), new TypeToken<List<BankTypeInfo>>() {
                }) ;
                // 缓存数据
                appContext.addBankTypes(bankTypes);
                initSwipeBack();
            } catch (Exception e) {
                LogUtils.logError("***" + e.toString());
            }

        }
    };


    /**
     * 标记原来选中的类型
     */
    private void markCheckedBankType() {
        // Exactly the items whose id equals selectedId end checked; if no id matches, none is
        // checked.
        for (int i = 0; i < bankTypes.size(); i++) {
            if (bankTypes.get(i).getId() == selectedId) {
                bankTypes.get(i).setCheck(true);
            } else {
                bankTypes.get(i).setCheck(false);
            }
        }
    }

}
