/*
 * Shows one banner of a carousel: an image and a title, taken from a shared banner list at the
 * index given by setPosition. Each time the fragment resumes, bindData reads the list and the blur
 * and layer flags from its arguments and loads the image. setArguments and setPosition must
 * therefore be called before the fragment is shown. Taps on the image go to the click listener
 * together with that index.
 */
package calnelia.com.yidian.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.listener.OnViewIntListener;
import calnelia.com.yidian.util.ImageUtils;

import java.util.ArrayList;

public class BannerPageFragment extends BaseFragment implements View.OnClickListener  {
    SimpleDraweeView imageView;
    TextView titleView;
    TextView subTitleView;

    private ArrayList<BannerInfo> banners;
    private float scrollOffset = 0f;
    private int position;
    private boolean blurEnabled;
    private boolean showLayer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pages;
    }

    private OnViewIntListener clickListener;

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        imageView = (SimpleDraweeView) view.findViewById(R.id.pages_image_view);
        titleView = (TextView) view.findViewById(R.id.pages_title);
        subTitleView = (TextView) view.findViewById(R.id.pages_sub_title);
        imageView.setOnClickListener(this);
    }


    public void bindData() {
        if (banners == null) {
            banners = new ArrayList<BannerInfo>();
        }
        // The argument holds the whole banner list shared by all pages. position picks this page's
        // entry and must be below the list's size.
        banners = (ArrayList<BannerInfo>) getArguments().getSerializable("pages_data_item");
        blurEnabled = getArguments().getBoolean("pages_is_blur");
        showLayer = getArguments().getBoolean("pages_show_layer");

        if (banners != null) {
            // The image view carries the whole list as its tag.
            imageView.setTag(banners);
            titleView.setText(banners.get(position).getBannerTitle());
            // The blur flag from the arguments decides whether the image loads blurred.
            ImageUtils.loadImageWithFlag(imageView, banners.get(position).getBannerImg(),blurEnabled);
        }
    }

    public void setScrollOffset(float offset) {
        this.scrollOffset = offset;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindData();
    }


    public void setClickListener(OnViewIntListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == imageView) {
            if (clickListener != null) {
                // Reports this page's index from setPosition, not the banner itself.
                clickListener.onBannerClick(v, position);
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
