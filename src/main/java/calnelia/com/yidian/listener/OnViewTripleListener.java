package calnelia.com.yidian.listener;

import android.view.View;

/**
 * A shared-post card (GoodsRecommendView) reports taps on the sharer's avatar, on the follow
 * button, and on the post itself (the card or one of its item images), with the tapped view tagged
 * with the ShareInfo.
 */
public interface OnViewTripleListener {
    void onAvatarClick(View v);
    void onFollowClick(View v);
    void onShareClick(View v);
}
