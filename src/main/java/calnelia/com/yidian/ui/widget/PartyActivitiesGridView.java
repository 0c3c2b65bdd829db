/*
 * Shows a party header image above a grid of party entries. setPartyActivitiesGridData sizes the
 * header, sets its picture and installs a new PartyActivitiesAdapter. Taps on the header and taps
 * on entries both reach the same OnViewVisibilityListener, the header through onClick and the
 * entries through the adapter's callback.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyActivitiesAdapter;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.listener.OnViewVisibilityListener;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

import java.util.List;

public class PartyActivitiesGridView extends LinearLayout implements View.OnClickListener{

    private Context context;
    private SimpleDraweeView headerImage;
    private NoVerScrollGridView gridView;

    /**
     * Both the header handler and the adapter callback read this field at tap time, so it can be
     * set before or after the data.
     */
    private OnViewVisibilityListener listener;

    public PartyActivitiesGridView(Context context) {
        this(context,null,0);
    }

    public PartyActivitiesGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyActivitiesGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_activities_gride_view, this);
        this.headerImage = (SimpleDraweeView) findViewById(R.id.wg_party_activities_grid_view_img);
        this.gridView = (NoVerScrollGridView) findViewById(R.id.wg_party_activities_grid_view_layout);
        headerImage.setOnClickListener(this);
    }

    public void setPartyActivitiesGridData(List<PartyInfo> partyInfos){
        // A null or empty list leaves the header and the grid as they were, and the header keeps
        // its layout height.
        if(partyInfos != null && partyInfos.size() >0){
            adjustImageHeight();
            ImageUtils.setResourceImage(this.headerImage,R.drawable.img_party);
            // A new adapter is created on each call, replacing the old one instead of updating it.
            PartyActivitiesAdapter adapter = new PartyActivitiesAdapter(context,partyInfos);
            // Only onPartyClick from the adapter is forwarded; header clicks report onHeaderClick
            // instead, in onClick.
            adapter.setPartyClickListener(new OnViewVisibilityListener() {
                @Override
                public void onHeaderClick(View v) {

                }

                @Override
                public void onPartyClick(View v) {
                    if(listener != null){
                        listener.onPartyClick(v);
                    }
                }
            });
            gridView.setAdapter(adapter);
        }
    }

    private void adjustImageHeight(){
        LinearLayout.LayoutParams params = (LayoutParams) headerImage.getLayoutParams();
        // The screen width is cast to int before the multiply and divide, so integer division
        // truncates: 1080 px gives 360, and 1000 px gives 333.
        params.height = (int)DeviceUtils.getScreenWidth() * 1/3;
        headerImage.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only the header is registered with this handler, so a tap on the header reports
        // onHeaderClick and nothing else.
        if(v == headerImage){
            if(listener != null){
                listener.onHeaderClick(v);
            }
        }
    }

    public void setOnPartyActivitiesGridViewListener(OnViewVisibilityListener l){
        this.listener = l;
    }
}
