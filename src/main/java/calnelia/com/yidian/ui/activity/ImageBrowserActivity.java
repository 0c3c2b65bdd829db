/*
 * Shows a full-screen pager over an array of image URLs passed in the intent, one
 * PhotoBrowserFragment per page, with an "n / total" indicator that is updated on each page
 * change. Intent extras read in initListeners decide whether a tick button reports the chosen
 * image back and whether a delete control is shown. Deleting works on the shared
 * AppContext.albumPaths list. An entry that matches a local photo is removed at once; otherwise
 * the remaining web entries are sent to the server, and deleteCallback removes the entry and
 * rebuilds the pager when the answer arrives. currentIndex and albumIndex carry the deleted
 * position from the confirm handler to that callback.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.PhotoBrowserFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.ViewPagerForPhotoView;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity {


    private ViewPagerForPhotoView viewPager;
    private TextView indicatorText;
    /**
     * Pager position of the page being deleted, stored by the confirm handler and read again by
     * deleteCallback to pick the page shown afterwards.
     */
    private int currentIndex;
    /**
     * Index in AppContext.albumPaths of the entry being deleted; it is removed from that list in
     * the local branch or by deleteCallback on success.
     */
    private int albumIndex;
    private PhotoPagerAdapter pagerAdapter;
    private View statusBarView;
    private NewActionBar actionBar;
    private String[] imageUrls;
    /**
     * 1-based position of the image the screen opens on: page imageIndex - 1 is selected and
     * loadData shows imageIndex in the indicator, so an index of 3 opens page 2 and shows 3.
     */
    private int imageIndex;
    private TextView deleteText;
    private ProgressDialog progressDialog;
    /**
     * When true, the right button shows a tick and both back actions return a result carrying
     * photos_path.
     */
    private boolean showTick = false;
    private boolean showDelete = false;
    private TextView testText;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.img_scan_action_bar);
        viewPager = (ViewPagerForPhotoView) findViewById(R.id.img_scan_pager);
        indicatorText = (TextView) findViewById(R.id.img_scan_indicator);
        statusBarView = findViewById(R.id.img_scan_status_bar);
        deleteText = (TextView) findViewById(R.id.img_scan_delete);
        testText = (TextView) findViewById(R.id.img_scan_test_text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_img_scan;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page so onRestoreInstanceState can reselect it; the restore falls back
        // to the current item when the key is absent.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        viewPager.setCurrentItem(savedInstanceState.getInt("STATE_POSITION", viewPager.getCurrentItem()));
    }


    @Override
    public void initListeners() {
        // The launch extras are read before anything below uses them; imageUrls feeds the adapter
        // built further down.
        imageIndex = (int) getIntent().getSerializableExtra("image_browser_index");
        imageUrls = (String[]) getIntent().getSerializableExtra("image_browser_urls");
        showTick = getIntent().getBooleanExtra("image_show_tick", false);
        showDelete = getIntent().getBooleanExtra("image_show_delete",false);
        // Sizes the placeholder view to the status bar height; on API 19 and below the view is
        // hidden instead.
        statusBarView.getLayoutParams().height = DeviceUtils.getStatusBarHeight();;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.GONE);
        }
        if (showTick) {
            actionBar.setImgRight(R.drawable.ic_done);
        }
        if (showDelete){
            deleteText.setVisibility(View.VISIBLE);
        }else{
            deleteText.setVisibility(View.GONE);
        }
        actionBar.setImgLeft(R.drawable.icon_public_back);
        actionBar.getvBack().setText("");

        actionBar.setIsShowBottomLine(false);
        actionBar.setBackgroundResource(R.drawable.color_black_gradient);
        actionBar.getBackgroundItem().setBackgroundResource(R.color.transparent);

        // The left image and return clicks both leave the screen; with showTick they return
        // RESULT_CANCELED plus the path of the entry the screen was opened on. The right button
        // returns RESULT_OK with the page now shown.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
                if (showTick) {
                    Intent it = new Intent();
                    it.putExtra("photos_path", imageUrls[imageIndex - 1]);
                    ImageBrowserActivity.this.setResult(RESULT_CANCELED, it);
                    finish();
                } else {
                    ImageBrowserActivity.this.finish();
                    ImageBrowserActivity.this.overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                }
            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {
                if (showTick) {
                    Intent it = new Intent();
                    // Reads the adapter's urls rather than imageUrls, so after a delete it returns
                    // the entry at the current page of the rebuilt list.
                    it.putExtra("photos_path", pagerAdapter.urls[viewPager.getCurrentItem()]);
                    ImageBrowserActivity.this.setResult(RESULT_OK, it);
                    finish();
                }
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                if (showTick) {
                    Intent it = new Intent();
                    it.putExtra("photos_path", imageUrls[imageIndex - 1]);
                    ImageBrowserActivity.this.setResult(RESULT_CANCELED, it);
                    finish();
                } else {
                    ImageBrowserActivity.this.finish();
                    ImageBrowserActivity.this.overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                }
            }
        });
        testText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 删除事件
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> tempList = new ArrayList<String>();
                for (String url : AppContext.albumPaths) {
                    if (url.contains("http")) {
                        tempList.add(url);
                    }
                }
                // Shows a confirmation dialog; the deletion itself runs only from the dialog's
                // click handler.
                DialogHelper.createHtmlConfirmBuilder(ImageBrowserActivity.this, getString(R.string.confirm_delete_img_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored in fields because deleteCallback also uses them once the server
                        // answers. The pager shows only the "http" entries, so its position is
                        // mapped to the entry's index in AppContext.albumPaths.
                        currentIndex = viewPager.getCurrentItem();
                        albumIndex = AppContext.albumPaths.indexOf(pagerAdapter.urls[currentIndex]);
                        progressDialog = DialogHelper.createProgressDialog((Context) ImageBrowserActivity.this, getString(R.string.error_please_wait));
                        progressDialog.show();
                        List<String> serverList = new ArrayList<String>();
                        // Local branch: if the entry matches the path of a photo in
                        // AppContext.localPhotos, that photo and the album entry are both removed
                        // without a server call, and the handler returns early.
                        if (AppContext.localPhotos != null && AppContext.localPhotos.size() > 0) {
                            boolean foundName = false;
                            for (int i = 0 ; i < AppContext.localPhotos.size(); i ++){
                                // Matches by path against the album entry; only the first match is
                                // removed.
                                if (AppContext.localPhotos.get(i).getPath().equals(AppContext.albumPaths.get(albumIndex))){
                                    AppContext.localPhotos.remove(i);
                                    foundName = true;
                                    break;
                                }
                            }
                            if (foundName){
                                //删除图片
                                AppContext.albumPaths.remove(albumIndex);
                                AppContext.showToast(R.string.delete_success);
                                // 本地删除，刷新界面
                                Intent it = new Intent();
                                it.putExtra("photos", true);
                                // Marks the album as changed for the caller through the photos
                                // extra.
                                ImageBrowserActivity.this.setResult(RESULT_OK, it);
                                // 加载新的pagerAdapter
                                String[] newdata = new String[AppContext.albumPaths.size()];
                                newdata = AppContext.albumPaths.toArray(new String[AppContext.albumPaths.size()]);
                                pagerAdapter.setUrls(newdata);
                                viewPager.setAdapter(pagerAdapter);

                                // Stays on the first page when that page was deleted, otherwise
                                // steps back one. Example: deleting index 2 of 5 selects index 1,
                                // and the indicator shows currentIndex, so 2 of 4, which is that
                                // page's 1-based number.
                                if (currentIndex == 0){
                                    viewPager.setCurrentItem(currentIndex); // 还是刚刚那个位置
                                }else{
                                    viewPager.setCurrentItem(currentIndex - 1);
                                }

                                String indicatorStr = getString(R.string.viewpager_indicator,currentIndex == 0?1:currentIndex,viewPager.getAdapter().getCount());
                                indicatorText.setText(indicatorStr);
                                progressDialog.dismiss();
                                return;
                            }
                        }

                        // 上传网络图片
                        List<String> remainingUrls = new ArrayList<String>();
                        for (int index = 0; index < AppContext.albumPaths.size(); index ++) {
                            String url = AppContext.albumPaths.get(index);
                            if (url.contains("http") && albumIndex != index) {
                                remainingUrls.add(url);
                            }
                        }
                        ApiRequests.editUserAlbum(appContext.getLoginAccount(), remainingUrls, deleteCallback);

                    }
                }).show();
            }
        });
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based position to the 1-based number shown, e.g. position 0 in a
                // pager of 4 shows 1 and 4.
                String indicatorStr = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
                indicatorText.setText(indicatorStr);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setCurrentItem(imageIndex - 1);
    }

    @Override
    public void loadData() {

        // Sets the first indicator text directly from the 1-based imageIndex and the adapter's
        // count.
        String indicatorStr = getString(R.string.viewpager_indicator, imageIndex, viewPager.getAdapter().getCount());
        indicatorText.setText(indicatorStr);
    }

    /**
     * Supplies one PhotoBrowserFragment per URL, passing the URL as the "url" argument; urls is
     * public so the click handlers can read the entry at the current position.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public String[] urls;

        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so the pager treats every existing page as gone
            // and recreates its fragments when the data changes; this is what lets setUrls
            // followed by setAdapter show the new list.
            return -2;//不缓存界面
        }

        @Override
        public int getCount() {
            // A null array yields an empty pager instead of an exception.
            if (urls == null) {
                return 0;
            }
            return urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = urls[position];
            Fragment fragment = new PhotoBrowserFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Only swaps the array; callers set the adapter on the pager again to refresh it.
         */
        public void setUrls(String[] urls) {
            this.urls = urls;
        }
    }
    /**
     * Result of the server-side delete; the progress dialog is dismissed on both outcomes. On
     * success it removes albumIndex from photoUrls. The pager is then rebuilt from only the
     * "http" entries.
     */
    public BaseRequest deleteCallback = new BaseRequest() {

        @Override
        public void onFailure(Object msg) {
            // On failure the album list and the pager are left unchanged.
            AppContext.showToast(R.string.delete_faile);
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String code) {
            AppContext.showToast(R.string.delete_success);
            // 本地删除，刷新界面
            Intent it = new Intent();
            it.putExtra("photos", true);
            ImageBrowserActivity.this.setResult(RESULT_OK, it);
            // Removes the entry only after the server accepted the new list. When none remain,
            // finish() is called; since finish() does not return, the rebuild below still runs.
            AppContext.albumPaths.remove(albumIndex);
            if (AppContext.albumPaths.size() == 0) {
                finish();
            }
            // Unlike the local branch, the pager is rebuilt only from web entries, matching the
            // list that was sent to the server.
            List<String> data = new ArrayList<String>();
            for (String url : AppContext.albumPaths) {
                if (url.contains("http")) {
                    data.add(url);
                }
            }
            String[] newdata = new String[data.size()];
            newdata = data.toArray(new String[data.size()]);
            pagerAdapter.setUrls(newdata);
            viewPager.setAdapter(pagerAdapter);

            if (currentIndex == 0){
                viewPager.setCurrentItem(currentIndex); // 还是刚刚那个位置
            }else{
                viewPager.setCurrentItem(currentIndex - 1);
            }
            String indicatorStr = getString(R.string.viewpager_indicator,currentIndex == 0?1:currentIndex,viewPager.getAdapter().getCount());
            indicatorText.setText(indicatorStr);
            progressDialog.dismiss();
        }
    };
}
