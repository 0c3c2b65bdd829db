/*
 * Builds a horizontal strip of square photo cells from a list of URLs and reports taps back to one
 * listener. setImg copies the URLs into an array, clears the strip, and inflates one cell per URL.
 * Each cell is tagged with its index, so a tap can pass the index, the whole URL array and
 * parentPosition to onPhotoClick. The scroll view's touch listener reports finger-up through
 * onScrollTouchUp without consuming the event. parentPosition and the listener are read when the
 * tap happens, not when the cells are built, so they can be set before or after setImg.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.ui.AppContext;

import java.util.List;

public class HorizontalPhotoView extends LinearLayout implements View.OnClickListener {


    /**
     * Pixel size used when decoding images, set in initView to one sixth of the screen width: a
     * 1080 px screen gives 180.
     */
    private int itemSize;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout bannerLayout;
    private HorizontalScrollView scrollView;
    private OnPermissionListener clickListener;

    /**
     * Read inside every cell's click handler, so a tap reports the array from the most recent
     * setImg call.
     */
    private String[] imageUrls;
    private int imageIndex=0;


    /**
     * Passed unchanged to both listener callbacks so the receiver knows which outer row this strip
     * belongs to.
     */
    private int  parentPosition;


    public HorizontalPhotoView(Context context) {
        this(context, null);
    }

    public HorizontalPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(getContext());
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.wg_myhorizontal_scroll_view,this);
        bannerLayout=(LinearLayout) this.findViewById(R.id.horizontal_scoll_view_baner);
        scrollView = (HorizontalScrollView) this.findViewById(R.id.horizontal_scoll_view);
        itemSize=new Float(AppContext.getInstance().getScreenWidth()*(1.0f/6.0f)).intValue();
    }

    /**
     * An empty list returns at once and leaves the previous cells showing. size is the on-screen
     * side of each cell in pixels, separate from itemSize, which only sets the decode size.
     */
    public void setImg(List<String> urls, int size){
        if(urls.size()>0){
            imageUrls=new String[urls.size()];
            for(int i=0;i<urls.size();i++){
                imageUrls[i]=urls.get(i);
            }
            bannerLayout.removeAllViews();
            // Reset so that the tags start at 0 and match positions in imageUrls.
            imageIndex=0;
            for(int i=0;i<urls.size();i++){

                View convertView = inflater.inflate(R.layout.list_cell_myhorizontal_scoll_img, bannerLayout, false);

                SimpleDraweeView img=(SimpleDraweeView)convertView.findViewById(R.id.myhorizontal_cell);
                // The tag is the cell's position, read back as an Integer in the click handler.
                img.setTag(imageIndex);
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (clickListener != null) {
                            clickListener.onPhotoClick(v, (Integer) v.getTag(),  imageUrls,parentPosition);


                        }
                    }
                });

               LayoutParams layoutParams= (LayoutParams) img.getLayoutParams();
                // These params are built from size and replace the cell's own params in the second
                // setLayoutParams call below, so they decide the final size and margins.
                LinearLayout.LayoutParams lLayoutParamsFather = new LinearLayout.LayoutParams(size,size);

                int horizontalSpace=getResources().getDimensionPixelSize(R.dimen.space_32);
                int verticalSpace=getResources().getDimensionPixelSize(R.dimen.space_10);

                // The first cell gets the wider space_32 left margin and later cells a space_10
                // gap; every cell gets space_10 above and below.
                if(i==0){
                    layoutParams.setMargins(horizontalSpace,0,0,0);
                    lLayoutParamsFather.setMargins(horizontalSpace, verticalSpace, 0, verticalSpace);
                }else{
                    layoutParams.setMargins(verticalSpace,0,0,0);
                    lLayoutParamsFather.setMargins(verticalSpace, verticalSpace, 0, verticalSpace);
                }

                img.setLayoutParams(layoutParams);
                img.setLayoutParams(lLayoutParamsFather);

                // The image is decoded at itemSize square, whatever the display size.
                ImageUtils.loadSizedImage(img, urls.get(i), itemSize, itemSize);
                bannerLayout.addView(convertView);


                imageIndex++;

                // Returning false lets the HorizontalScrollView keep handling the drag; only
                // ACTION_UP reaches the listener.
                scrollView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:

                                if (clickListener != null) {
                                    clickListener.onScrollTouchUp(v, parentPosition);
                                }

                                default:
                                    break;
                    }
                    return false;
                }
                });




            }
        }
    }

    @Override
    public void onClick(View v) {

    }

   public void setOnHorizontalPhotoClickListener(OnPermissionListener hljl){
       clickListener=hljl;

   }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }
}
