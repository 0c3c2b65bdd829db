/*
 * A square merchant tile for a three-column grid, showing a merchant image, a logo and a name on a
 * semi-transparent background. initView sizes the image and the root layout to the same width: the
 * screen width minus four space_24 gaps, divided by three. setData only loads content into the
 * views that initView has already sized.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.ui.AppContext;

/**
 * 热点商家GrideView item
 * 
 *
 */
public class HotMerchantGridItemView extends LinearLayout {

	private Context context;
	private SimpleDraweeView merchantImg;
	private SimpleDraweeView logoImg;
	private TextView merchantNameText;
	private RelativeLayout rootLayout;

	public HotMerchantGridItemView(Context context) {
		this(context, null);
	}

	public HotMerchantGridItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotMerchantGridItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public void initView() {
		LayoutInflater.from(context).inflate(R.layout.wg_hot_merchant_item_view,
				this);
		merchantImg = (SimpleDraweeView) this
				.findViewById(R.id.wg_hot_merchant_item_img);
		logoImg = (SimpleDraweeView) this
				.findViewById(R.id.wg_hot_merchant_item_logo_img);
		merchantNameText = (TextView) this
				.findViewById(R.id.wg_hot_merchant_item_merchant_text);

		rootLayout = (RelativeLayout) this
				.findViewById(R.id.wg_hot_merchant_item_root);

		// 200 of 255 leaves the name's background about 78% opaque.
		merchantNameText.getBackground().setAlpha(200);
		
		// 设置商家图片大小，
		int space = getResources().getDimensionPixelOffset(R.dimen.space_24);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) merchantImg
				.getLayoutParams();
		// Four gaps cover both outer edges and the two gaps between three tiles: at 1080 px with a
		// 24 px gap, (1080 - 96) / 3 = 328.
		params.width = (int) ((AppContext.getInstance().getScreenWidth() - space * 4) / 3f);
		params.height = params.width;
		merchantImg.setLayoutParams(params);

		// The root gets the same width and height so the whole tile stays square.
		LayoutParams gridParams = (LayoutParams) rootLayout.getLayoutParams();
		gridParams.width = params.width;
		gridParams.height = gridParams.width;
		rootLayout.setLayoutParams(gridParams);

	}

	/**
	 * A null merchant leaves whatever content was shown before.
	 */
	public void setData(MerchantInfo merchant) {
		if (merchant != null) {
			ImageUtils.loadImage(merchantImg, merchant.getMerchantImg());
			ImageUtils.loadImage(logoImg, merchant.getMerchantHomeImg());
			merchantNameText.setText(merchant.getMerchantName());
		}
	}
}
