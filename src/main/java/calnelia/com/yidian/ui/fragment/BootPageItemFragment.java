/*
 * Shows one page of a paged boot screen: a picture chosen by page index plus a button, and clicks
 * on either are forwarded to a listener set from outside. bindListeners reads pageIndex when it
 * loads the image, so setPageIndex has to be called before it. Clicks are dropped while no item
 * listener is set.
 */
package calnelia.com.yidian.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.util.ImageUtils;

public class BootPageItemFragment extends BaseFragment {
    TextView buttonView;
    SimpleDraweeView imageView;
    FrameLayout bgLayout;
    private int pageIndex;

    @Override
    public int getLayoutId() {
        return R.layout.wg_boot_page_item;
    }

    @Override
    public void bindViews(View view) {
        buttonView = (TextView) view.findViewById(R.id.boot_page_item_button);
        imageView = (SimpleDraweeView) view.findViewById(R.id.wg_boot_page_img);
        bgLayout = (FrameLayout) view.findViewById(R.id.boot_page_item_bg);
    }

    private View.OnClickListener itemClickListener;

    @Override
    public void bindListeners() {
        ImageUtils.setResourceImage(imageView, pageIndex);
        buttonView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the button and the image reach the same listener, so a listener that must tell them
        // apart has to look at the view passed to it.
        if (v == buttonView||v==imageView) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
