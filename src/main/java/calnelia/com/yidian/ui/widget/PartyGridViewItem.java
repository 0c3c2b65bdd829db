/*
 * Shows one party cell of a grid: a cover image whose height follows the screen width, a count of
 * cover images, and a label for who pays. setData fills these from a PartyInfo. setFirstItemView,
 * setSecondItemView and setThirdItemView show the spacers that give the first, middle and last
 * cells of a row their gaps.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.ImageUtils;

public class PartyGridViewItem extends LinearLayout {
    private Context context;
    private TextView countView, typeTextView;
    private SimpleDraweeView coverImg;
    /**
     * Spacers on either side of the cell, shown per column by the three position methods below.
     */
    private Space leftSpace4, leftSpace8, rightSpace4, rightSpace8;


    public PartyGridViewItem(Context context) {
        this(context, null);
    }

    public PartyGridViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyGridViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_grid_item, this);
        countView = (TextView) findViewById(R.id.wg_party_grid_item_count);
        typeTextView = (TextView) findViewById(R.id.wg_party_grid_item_type_text);
        coverImg = (SimpleDraweeView) findViewById(R.id.wg_party_grid_item_img);
        leftSpace4 = (Space) findViewById(R.id.wg_party_grid_item_leftSpace4);
        leftSpace8 = (Space) findViewById(R.id.wg_party_grid_item_leftSpace8);
        rightSpace4 = (Space) findViewById(R.id.wg_party_grid_item_rightSpace4);
        rightSpace8 = (Space) findViewById(R.id.wg_party_grid_item_rightSpace8);
    }

    //设置数据
    public void setData(PartyInfo partyInfo) {
        /**
         * 提前获取屏幕的宽度
         */
        int width = (int) AppContext.getInstance().getScreenWidth();
        /**
         * 设置图片的高度
         */
        ViewGroup.LayoutParams layoutParams = coverImg.getLayoutParams();
        // Keeps a 750:320 width-to-height ratio against the full screen width: a 1080 px screen
        // gives 1080 * 320 / 750 = 460 px after integer division. Multiplying before dividing
        // keeps the precision that dividing first would lose.
        layoutParams.height = width * 320 / 750;
        coverImg.setLayoutParams(layoutParams);
        /**
         * 显示封面图片数量
         */
        countView.setText(String.valueOf(partyInfo.getCoverImgCount()));
        // Pay types 1 and 0 each pick a label; any other value leaves the text as it was.
        if (partyInfo.getPayType() == 1) {
            typeTextView.setText(R.string.party_other_pay);
        } else if (partyInfo.getPayType() == 0) {
            typeTextView.setText(R.string.party_me_pay);
        }
        // The image is loaded after its height is set, so it is drawn at the new size.
        ImageUtils.loadImage(coverImg, partyInfo.getCoverImg());
    }

    /**
     * 显示grid第一个控件右侧的间距
     */
    public void setFirstItemView() {
        // Each position method only makes spacers visible; nothing in this class hides them again.
        rightSpace8.setVisibility(View.VISIBLE);
    }

    /**
     * 显示grid第二个控件两侧的间距
     */
    public void setSecondItemView() {
        leftSpace4.setVisibility(View.VISIBLE);
        rightSpace4.setVisibility(View.VISIBLE);
    }

    /**
     * 显示grid第三个控件左侧的间距
     */
    public void setThirdItemView() {
        leftSpace8.setVisibility(View.VISIBLE);
    }

}
