/*
 * One party-type tab made of an image, a title and an underline. It is configured from XML
 * attributes and changed later through setters. Two image views share the image slot: a local
 * ImageView for drawable resources and a SimpleDraweeView loaded through ImageUtils. Each image
 * setter shows one of them and hides the other. setIsShowLine marks the tab as selected by showing
 * the underline and switching the title colour.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.ImageUtils;

/**
 * 聚会类别Item
 */
public class PartyTypeItem extends LinearLayout {

    private SimpleDraweeView icon;
    private String partyTypeId;
    private TextView titleView;
    private View line;

    private String title;
    private int imgLocalRes;
    private int color;
    /**
     * Read from attribute index 0, and 0 when that attribute is absent. PartyTypeHorizontalScroll
     * treats it as the tab's position in its row.
     */
    private int tid;
    private boolean showLine = false;
    private ImageView localImage ;
    private Context context;


    public PartyTypeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context, attrs);
    }

    public PartyTypeItem(Context context) {
        this(context, null, 0);
    }

    public PartyTypeItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_type_item, this);
        icon = (SimpleDraweeView) findViewById(R.id.wg_party_type_item_img);
        titleView = (TextView)findViewById(R.id.wg_party_type_item_type);
        line = findViewById(R.id.wg_party_type_item_line);
        localImage = (ImageView)findViewById(R.id.wg_party_type_item_img1);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PartyTypeItem);
        // getIndexCount counts only the attributes actually set. Absent ones keep their defaults:
        // tid 0, title null, image 0 and showLine false.
        int count = typedArray.getIndexCount();
        // attribute indices within R.styleable.PartyTypeItem
        for(int i = 0; i < count; i++){
            int index = typedArray.getIndex(i);
            // Each branch depends on the attribute order in R.styleable.PartyTypeItem. Reordering
            // that declaration would send the values to the wrong fields.
            if(index == 0)
                tid = typedArray.getInt(index, 0);
            else if(index == 1)
                title = typedArray.getString(index);
            else if(index == 2)
                imgLocalRes =  typedArray.getResourceId(index, 0);
            else if(index == 3)
                color = typedArray.getColor(index, 0);
            else if(index == 4)
                showLine = typedArray.getBoolean(index, false);
        }
        // The values were already copied into fields, so the array can be recycled before they are
        // applied.
        typedArray.recycle();
        // Applying the values after the loop uses each one once, whether it came from XML or from
        // the default.
        setTitle(title);
        setImgLocal(imgLocalRes);
        setIsShowLine(showLine);
    }
    public void setTitle(String title) {
        this.titleView.setText(title);
    }


    public void setImgLocal(int img) {
        // Showing the local image hides the drawee view, so only one image occupies the slot.
        localImage.setImageResource(img);
        localImage.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
    }

    public void setImg(int imgResource) {
        localImage.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
        ImageUtils.setResourceImage(icon, imgResource);
    }

    public String getPartyTypeId() {
        return partyTypeId;
    }

    public int getTid(){
        return tid;
    }

    public void setIsShowLine(boolean isShow){
        // INVISIBLE, unlike GONE, keeps the underline's space, so the tab's height does not change
        // with selection.
        line.setVisibility(isShow ? VISIBLE : INVISIBLE);
        titleView.setTextColor(isShow ? getResources().getColor(R.color.blue_theme) : getResources().getColor(R.color.black40));
    }
}
