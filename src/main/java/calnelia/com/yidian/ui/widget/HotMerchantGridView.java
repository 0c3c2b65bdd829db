/*
 * A banner image above a non-scrolling grid of merchants. initView sets the banner height to a
 * third of the screen width. setData creates a fresh HotMerchantAdapter for a non-empty list and,
 * for any non-null list, sets a fixed local drawable on the banner. Tap handling is passed
 * straight to the grid through setGridViewClickListener.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.HotMerchantAdapter;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.ui.AppContext;

import java.util.ArrayList;

/**
 * 热点商家GrideView
 *
 */
public class HotMerchantGridView extends LinearLayout {

	private Context context;
	private ArrayList<MerchantInfo> merchants = new ArrayList<MerchantInfo>();
	private HotMerchantAdapter adapter;
	private NoVerScrollGridView gridView;

	private SimpleDraweeView bannerImg;

	public HotMerchantGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView();
	}

	public HotMerchantGridView(Context context){
		this(context, null);
	}

	public HotMerchantGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initView() {
		LayoutInflater.from(context).inflate(R.layout.wg_hot_merchant_banner_view, this);
		bannerImg = (SimpleDraweeView)this.findViewById(R.id.hot_merchant_banner_img);
		gridView = (NoVerScrollGridView)this.findViewById(R.id.hot_merchant_banner_grid_view);

		// The cast applies to the screen width before the multiply and divide, so the result is
		// integer math: 1080 gives 360.
		int height = (int) AppContext.getInstance().getScreenWidth() * 1 / 3;
		LayoutParams params1 = (LayoutParams) bannerImg.getLayoutParams();
		params1.height = height;
	}

	/** 设置菜单资源 **/
	public void setData(ArrayList<MerchantInfo> merchants){
		// A null list does nothing. An empty list only sets the banner, and the grid keeps its
		// previous adapter.
		if(merchants!=null){
			if(merchants.size()>0){
				adapter=new HotMerchantAdapter(context, merchants);
				gridView.setAdapter(adapter);
			}
			// 设置广告图片
			ImageUtils.setResourceImage(bannerImg, R.drawable.img_city);
		}
	}

	/** 设置gridView的点击事件 **/
	public void setGridViewClickListener(AdapterView.OnItemClickListener listener){
		// The listener goes straight to the grid, so positions it receives index into the list
		// given to the latest setData.
		gridView.setOnItemClickListener(listener);
	}

}
