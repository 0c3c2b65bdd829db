/*
 * Lets the user pick one of three party types and return the choice to the caller. loadData takes
 * the starting type from the key_party_id extra, marks the matching row, and wires each row's
 * click. Each select method stores the type code and shows only that row's check image. The action
 * bar's subtitle click returns the current code under "cache_party_type" with RESULT_OK.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;

public class SharePartyToActivity extends BaseActivity {

    NewActionBar actionBar;

    LinearLayout allTypeLayout;

    LinearLayout groundTypeLayout;

    LinearLayout circleTypeLayout;

    ImageView allTypeImage;

    ImageView groundTypeImage;

    ImageView circleTypeImage;

    /**
     * Stays "" when the extra is absent or no row is tapped; in that case no row is marked and ""
     * is returned.
     */
    private String partyType = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_party_to;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.share_party_to_action_bar);
        allTypeLayout = (LinearLayout) findViewById(R.id.share_party_to_type_all_bd);
        groundTypeLayout = (LinearLayout) findViewById(R.id.share_party_to_type_ground_bd);
        circleTypeLayout = (LinearLayout) findViewById(R.id.share_party_to_type_circle_bd);
        allTypeImage = (ImageView) findViewById(R.id.share_party_to_type_all_img);
        groundTypeImage = (ImageView) findViewById(R.id.share_party_to_type_ground_img);
        circleTypeImage = (ImageView) findViewById(R.id.share_party_to_type_circle_img);
    }

    @Override
    public void initListeners() {
        // With the back view hidden, the result goes back only through the action bar's
        // onSubTitleClick callback.
        actionBar.getvBack().setVisibility(View.GONE);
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
                Intent intent = new Intent();
                intent.putExtra("cache_party_type", partyType);
                setResult(RESULT_OK, intent);
                SharePartyToActivity.this.finish();
            }

            @Override
            public void onReturnClick(View view) {

            }
        });
    }

    @Override
    public void loadData() {
        // The null check keeps partyType at "" so the equals calls below cannot fail on a missing
        // extra.
        if (getIntent().getStringExtra("key_party_id") != null) {
            partyType = getIntent().getStringExtra("key_party_id");
        }

        // "2" marks the all row, "0" the ground row and "1" the circle row; any other value leaves
        // all three images as the layout set them.
        if (partyType.equals("2")) {
            selectAllType();
        } else if (partyType.equals("0")) {
            selectGroundType();
        } else if (partyType.equals("1")) {
            selectCircleType();
        }

        // Row listeners are attached here, after the starting selection has been applied.
        allTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllType();
            }
        });

        groundTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroundType();
            }
        });

        circleTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCircleType();
            }
        });
    }

    /**
     * Each select method shows its own image and hides the other two, so after any tap exactly one
     * row is marked.
     */
    private void selectAllType() {
        partyType = "2";
        allTypeImage.setVisibility(View.VISIBLE);
        groundTypeImage.setVisibility(View.GONE);
        circleTypeImage.setVisibility(View.GONE);
    }

    private void selectGroundType() {
        partyType = "0";
        allTypeImage.setVisibility(View.GONE);
        groundTypeImage.setVisibility(View.VISIBLE);
        circleTypeImage.setVisibility(View.GONE);
    }

    private void selectCircleType() {
        partyType = "1";
        allTypeImage.setVisibility(View.GONE);
        groundTypeImage.setVisibility(View.GONE);
        circleTypeImage.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks are handled by the per-layout listeners set in loadData.
     */
    @Override
    public void onClick(View v) {

    }
}
