// Stand-in for PhotoDraweeView, which can't be had here: told where the photo was tapped.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

    /** x and y are the tap's place across the view, from 0 to 1. */
    void onPhotoTap(View view, float x, float y);
}
