/*
 * Draws the party screen's top bar: a back area, a search icon and a two-part switch between
 * merchant and collection. Each control forwards its tap to a single OnLifecycleListener, and the
 * two switch buttons also restyle both halves so that the tapped side looks selected.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnLifecycleListener;

public class PartyActionBar extends LinearLayout {

    private TextView merchantButton;
    private TextView collectionButton;
    private ImageView searchIcon;
    private LinearLayout backBg;

    /**
     * This listener may be null; every handler checks it at tap time, so it can be set after the
     * view is built.
     */
    private OnLifecycleListener listener;

    private Context context;

    public PartyActionBar(Context context) {
        this(context, null, 0);
    }

    public PartyActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The constructor does the inflation and the wiring, so a bar created in code or from XML
        // is ready to use.
        initView();
    }

    public void initView() {
        // Inflates the layout into this bar and looks up the controls that bindClickListeners
        // needs, so those lookups must run first.
        LayoutInflater.from(context).inflate(R.layout.wg_party_action_bar, this);
        this.merchantButton = (TextView) findViewById(R.id.wg_party_actionbar_merchant_btn);
        this.collectionButton = (TextView) findViewById(R.id.wg_party_actionbar_collection_btn);
        this.searchIcon = (ImageView) findViewById(R.id.wg_party_actionbar_right_search_icon);
        this.backBg = (LinearLayout) findViewById(R.id.wg_party_actionbar_back_bg);
        bindClickListeners();
    }

    public void bindClickListeners() {
        // Highlights the merchant side and greys the collection side, then reports onMerchantClick.
        // The styling applies even when no listener is set.
        merchantButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantButton.setTextColor(getResources().getColor(R.color.white));
                merchantButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_radius_btn_gold_left));
                collectionButton.setTextColor(getResources().getColor(R.color.new_theme_grey));
                collectionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_radius_btn_white_right));
                if(listener != null){
                    listener.onMerchantClick();
                }
            }
        });

        // Mirror of the merchant button that reports onCollectionClick. Which side is selected is
        // held only in these colours and backgrounds.
        collectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantButton.setTextColor(getResources().getColor(R.color.new_theme_grey));
                merchantButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_radius_btn_white_left));
                collectionButton.setTextColor(getResources().getColor(R.color.white));
                collectionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_radius_btn_gold_right));

                if(listener != null){
                    listener.onCollectionClick();
                }
            }
        });

        // The back area and the search icon change no styling and only report onBackClick and
        // onSearchClick.
        backBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBackClick();
                }
            }
        });

        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSearchClick();
                }
            }
        });
    }

    /**
     * A later call replaces the earlier listener, because only one is held.
     */
    public void setOnPartyActionBarListener(OnLifecycleListener l){
        this.listener = l;
    }
}
