/*
 * A row of party-type tabs, each a PartyTypeItem declared in the inflated layout. setupItems sizes
 * every tab to a fifth of the screen width, shows the first tab as selected and wires the clicks.
 * A click reports an id built from the tab's tid, then redraws the tabs so that only the tapped
 * one shows its selected icon and underline. resetSelection returns the look to the first tab, and
 * getHeights measures the row's natural height.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewIdListener;
import calnelia.com.yidian.util.DeviceUtils;

public class PartyTypeHorizontalScroll extends LinearLayout {
    private LinearLayout layout;
    private OnViewIdListener listener;
    /**
     * Indexed by child position in step with normalIcons, so the row can hold at most five tabs.
     */
    private int[] selectedIcons = {
            R.drawable.icon_party_all,
            R.drawable.icon_dinner_selected,
            R.drawable.icon_sing_selected,
            R.drawable.icon_movie_selected,
            R.drawable.icon_coffee_selected
    };
private int[] normalIcons = {
        R.drawable.icon_party_all_normal,
        R.drawable.icon_party_dinner_normal,
        R.drawable.icon_party_sing_normal,
        R.drawable.icon_party_movie_normal,
        R.drawable.icon_party_coffee_normal
};
    private Context context;

    public PartyTypeHorizontalScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context, attrs);
    }

    public PartyTypeHorizontalScroll(Context context) {
        this(context, null,0);
    }

    public PartyTypeHorizontalScroll(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_type_horizontal_scoll, this);
        layout = (LinearLayout) findViewById(R.id.wg_party_type_horizontal_layout);
    }

    public void setupItems() {
        // Every child of layout must be a PartyTypeItem, or the cast fails.
        for(int i = 0; i < layout.getChildCount(); i++) {
            final PartyTypeItem item = (PartyTypeItem) layout.getChildAt(i);
            if(i == 0) {
                item.setImgLocal(selectedIcons[i]);
                item.setIsShowLine(true);
            } else {
                item.setImgLocal(normalIcons[i]);
            }
            // Each tab is a fifth of the screen width, for example 1080 / 5 = 216 px, and takes
            // the row's full height.
            int width = new Float(DeviceUtils.getScreenWidth()).intValue();

            item.setLayoutParams(new LinearLayout.LayoutParams(width / 5, LayoutParams.MATCH_PARENT));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onPartyTypeClick(v, Long.parseLong("1000" + ((PartyTypeItem) v).getTid()));

                    int tId = ((PartyTypeItem) v).getTid();
                    for(int j = 0; j < layout.getChildCount(); j++) {
                        PartyTypeItem typeItem = (PartyTypeItem) layout.getChildAt(j);
                        // Tabs are compared by child index against the tapped tab's tid, so each
                        // tab's tid must equal its position in the row. The tapped view v is item
                        // itself, so the else branch updates the tapped tab.
                        if(tId != j) {
                            typeItem.setImgLocal(normalIcons[j]);
                            typeItem.setIsShowLine(false);
                        } else {
                            item.setImgLocal(selectedIcons[((PartyTypeItem) v).getTid()]);
                            item.setIsShowLine(true);
                        }
                    }
                }
            });
        }
    }
    public void resetSelection(){
        for(int i = 0; i < layout.getChildCount(); i++) {
            final PartyTypeItem item = (PartyTypeItem) layout.getChildAt(i);
            // Gives the same look as setupItems does at the start: the first tab selected with its
            // underline, all others normal with it hidden. Click listeners are left as they are.
            if(i == 0) {
                item.setImgLocal(selectedIcons[i]);
                item.setIsShowLine(true);
            } else {
                item.setImgLocal(normalIcons[i]);
                item.setIsShowLine(false);
            }
        }
    }
    public void setOnPartyTypeClickListener(OnViewIdListener listener) {
        this.listener = listener;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public int getHeights() {
        int heights = 0;
        if(layout == null)
            return heights;
        // UNSPECIFIED specs let the row report the height it wants whatever the current layout is,
        // so this works before the view has been laid out. A null layout gives 0.
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(width, height);
        heights = layout.getMeasuredHeight();
        return heights;
    }


}
