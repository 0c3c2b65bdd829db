/*
 * Binds chat messages to ChattingItem rows and reuses a row through the tag it sets on itself. On
 * each bind, a non-empty head image is copied onto the message. The code then decides whether the
 * row shows a date header and, once per adapter, a new-message marker. The first row and rows
 * flagged as page headers always show the date. Other rows show it only when the gap to the
 * previous message, in minutes, is greater than GlobalConfig.logLevel.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.global.GlobalConfig;
import calnelia.com.yidian.listener.OnRMessageListener;
import calnelia.com.yidian.ui.widget.ChattingItem;
import calnelia.com.yidian.util.DateUtils;

public class ChattingAdapter extends ListAdapter2<RMessage> {
    private OnRMessageListener chattingItemClickListener;

    private Context context;
    private String headImg;

    /* 是否显示了未读消息提示 */
    private boolean newMessageIndicatorShown = false;
    private boolean showNewMessageIndicator = false;

    public ChattingAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        ChattingItem item;
        if (convertView != null && convertView.getTag() != null) {
            // reuse
            item = (ChattingItem) convertView.getTag();
        } else {
            // new
            item = new ChattingItem(context);
            item.setTag(item);
        }

        // The head image is written into the message object itself, so the change stays in
        // dataList.
        RMessage dataEntity = dataList.get(position);
        if (!TextUtils.isEmpty(getHeadImg())) {
            dataEntity.setHeadImg(getHeadImg());
        }

        // Both flags are cleared first, because a reused row may still show the date or marker of
        // the message it held before.
        item.setDateVisibility(false);
        item.setNewMessageIndicator(false);
        
        if(position == 0 || (dataEntity.getPageHeader() != null && dataEntity.getPageHeader())){
        	item.setDateVisibility(true);
        	// getPageHeader returns a Boolean, so null counts as false. After the marker is placed
        	// once, newMessageIndicatorShown stays true, and later header rows get only the date.
        	if(dataEntity.getPageHeader() != null && dataEntity.getPageHeader() && !newMessageIndicatorShown && showNewMessageIndicator){
        		// 当前项是首项，且没有显示未读消息提示，且需要显示未读消息提示
        		item.setNewMessageIndicator(true);
        		newMessageIndicatorShown = true;
        	}
        }else{
        	// 判断时间 如果是第一条 那么直接显示日期，如果不是，那么就判断跟上一条消息的时间差
            try {
            	RMessage lastDataEntity = dataList.get(position - 1); // get the prev item
            	if (lastDataEntity != null) {
            		// Example: with a threshold of 5, messages 3 minutes apart hide the date and
            		// messages 6 minutes apart show it. If the lookup or the difference throws,
            		// the row keeps the hidden date set above.
            		if (DateUtils.minuteDifference(lastDataEntity.getDate(), dataEntity.getDate()) <= GlobalConfig.logLevel) {
            			item.setDateVisibility(false);
            		} else {
            			item.setDateVisibility(true);
            		}
            	}
			} catch (Exception e) {
			}
        }

        item.setOnChattingItemClickListener(chattingItemClickListener);
        item.setData(dataEntity, position);

        return item;
    }

    public void setChattingItemClickListener(OnRMessageListener chattingItemClickListener) {
        this.chattingItemClickListener = chattingItemClickListener;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
    
    public void setShowNewMessageIndicator(boolean showNewMessageIndicator){
    	this.showNewMessageIndicator = showNewMessageIndicator;
    }
}
