/*
 * Serves a fixed list of prebuilt views as ViewPager pages. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key, so isViewFromObject matches
 * pages by identity, and destroyItem removes the view again.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager页面的Adapter
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {
	
	//界面列表
	private List<View> views;
	private Context context;
	public ViewPagerAdapter(Context context,List<View> views){
		this.views = views;
		this.context = context;
	}
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);  
        return views.get(position);
	}
	
}
