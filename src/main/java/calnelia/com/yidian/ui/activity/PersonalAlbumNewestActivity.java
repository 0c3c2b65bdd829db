/*
 * Shows a person's album in a three-column GridView and lets its owner add images and follow their
 * uploads. displayImgs backs the adapter, and for the owner it ends with an empty-string
 * placeholder cell while fewer than maxCount images exist; tapping that cell opens the photo
 * chooser. The owner's images are mirrored into the static AppContext.albumPaths. A broadcast
 * receiver registered in initListeners and released in onDestroy turns upload callbacks into list
 * refreshes and banner updates.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.AlbumPreviewAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.CustomSimpleDrawView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalAlbumNewestActivity extends BaseActivity
{

    private Toolbar           toolbar;
    private RelativeLayout    rootView;
    /**
     * Listens for "BC_UPLOAD_IMG_CALLBACK" broadcasts. It is kept in a field so onDestroy can
     * unregister it.
     */
    private BroadcastReceiver uploadReceiver;

    private NewActionBar       actionBar;
    private GridView           gridView;
    private AlbumPreviewAdapter gridAdapter;
    /**
     * Backing list of the adapter. An empty-string entry is the add cell, so while it is present
     * the real image count is size minus one.
     */
    private List<String>        displayImgs = new ArrayList<>();
    /**
     * The User's album list as received. For the owner, this same list object becomes
     * AppContext.albumPaths.
     */
    private List<String>        albumImgs;
    private User    user;
    private TextView tipView;

    private LinearLayout progressBg;
    private TextView     uploadTipView;
    private ImageView    closeIcon;

    /**
     * Album capacity. The tip shows maxCount minus the current image count, so 5 images give 3.
     */
    private int maxCount = 8;

    @Override
    public void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootView = (RelativeLayout) findViewById(R.id.personal_album_newest_root);
        actionBar = (NewActionBar) findViewById(R.id.personal_album_newest_action_bar);
        gridView = (GridView) findViewById(R.id.personal_album_newest_grid_view);
        tipView = (TextView) findViewById(R.id.personal_album_newest_tip);

        progressBg = (LinearLayout) findViewById(R.id.personal_album_newest_upload_progress_bg);
        uploadTipView = (TextView) findViewById(R.id.personal_album_newest_upload_tip);
        closeIcon = (ImageView) findViewById(R.id.personal_album_newest_upload_close_icon);

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_personal_album_newest;
    }

    @Override
    public void initListeners()
    {
        actionBar.setActionBarClickListener(new OnViewStateListener()
        {
            @Override
            public void onLeftImgClick(View v)
            {

            }

            @Override
            public void onCenterImgClick(View v)
            {

            } 

            @Override
            public void onRightBtnClick(View v)
            {

            } 

            @Override
            public void onTitleClick(View v)
            {

            }

            @Override
            public void onSubTitleClick(View v)
            {

            }

            @Override
            public void onReturnClick(View v)
            {
                PersonalAlbumNewestActivity.this.onBackPressed();
            }
        });


        registerUploadReceiver();
        closeIcon.setOnClickListener(this);

    }

    /**
     * Decodes the "key_bundle_data" extra. "0" means a batch finished, so the list is rebuilt from
     * the shared paths with a fresh placeholder, and "1" only hides the banner. Any other value is
     * read as two numbers joined by an underscore, and the banner shows the second minus the
     * first, so "2_5" shows 3.
     */
    private void registerUploadReceiver()
    {
        uploadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getStringExtra("key_bundle_data") != null)
                {
                    if (TextUtils.equals(intent.getStringExtra("key_bundle_data"), "0"))
                    {
                        //更新列表数据
                        updateUploadProgress(0, false);
                        displayImgs.clear();
                        displayImgs.addAll(AppContext.albumPaths);
                        tipView.setText(getString(R.string.personal_album_newest_tip, maxCount - displayImgs.size()));
                        tipView.setVisibility(displayImgs.size() > 0 ? View.VISIBLE : View.GONE);
                        if (displayImgs.size() < 8)
                            displayImgs.add("");

                        gridAdapter.notifyDataSetChanged();

                    } else if (TextUtils.equals(intent.getStringExtra("key_bundle_data"), "1"))
                    {
                        updateUploadProgress(0, false);
                    } else
                    {
                        // A value without an underscore, or with non-numeric parts, throws here
                        // from indexs[1] or Integer.valueOf.
                        String[] indexs = intent.getStringExtra("key_bundle_data").split("_");
                        int currentIndex = Integer.valueOf(indexs[1]) - Integer.valueOf(indexs[0]);
                        //更新正在上传进度
                        updateUploadProgress(currentIndex, true);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_UPLOAD_IMG_CALLBACK");
        registerReceiver(uploadReceiver, filter);
    }

    /**
     * Without a User under "key_bundle_data", no adapter is built. The owner's list becomes the
     * shared AppContext.albumPaths and gains a placeholder while below capacity. A visitor's list
     * is copied without one.
     */
    @Override
    public void loadData()
    {
        if (getIntent().getSerializableExtra("key_bundle_data") != null)
        {
            user = (User) getIntent().getSerializableExtra("key_bundle_data");
            if (user.getAccount().equals(appContext.getLoginAccount()))
            {
                albumImgs = user.getAlbumImgs();
                // This assignment shares the list object, so later changes through
                // AppContext.albumPaths also change albumImgs.
                AppContext.albumPaths  = albumImgs;
            displayImgs.addAll(albumImgs);
            if (albumImgs.size() < maxCount)
                displayImgs.add("");
                this.initSwipeBack();
            tipView.setText(getString(R.string.personal_album_newest_tip, maxCount - albumImgs.size()));

                if (AppContext.albumPaths.size() > 0)
                {
                    tipView.setVisibility(View.VISIBLE);
                } else
                    tipView.setVisibility(View.GONE);
            } else
            {
                albumImgs = user.getAlbumImgs();
                displayImgs.addAll(albumImgs);
                this.initSwipeBack();
            }
        }
    }

    /**
     * Creates the grid adapter over displayImgs with square cells a third of the screen width, so
     * 1080 px gives 360. A cell with no URL is the placeholder. It opens the chooser when the
     * network type code is non-zero, and otherwise shows the network error toast.
     */
    public void initSwipeBack()
    {

        int imgSize = (int) (DeviceUtils.getScreenWidth() / 3f);

        gridAdapter = new AlbumPreviewAdapter(this, displayImgs, imgSize);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (view instanceof CustomSimpleDrawView)
                {
                    CustomSimpleDrawView drawView = (CustomSimpleDrawView) view;

                    if (TextUtils.isEmpty(drawView.getUrlImg()))
                    {
                        if (DeviceUtils.getNetworkTypeCode() != 0)
                        {
                            appContext.setUploadCancelled(false);
                            showPhotoChooser(rootView);
                        } else
                            AppContext.showToast(R.string.error_network_get_data);
                    } else
                    {
                        // The owner's shared list is rebuilt from the grid without the
                        // placeholder. Then an editable browser with request code 424 opens at the
                        // 1-based index position + 1.
                        if (user.getAccount()
                                .equals(appContext.getLoginAccount())) {
                            if (AppContext.albumPaths == null) {
                                AppContext.albumPaths = new ArrayList<>();
                            }
                            AppContext.albumPaths.clear();

                            for (String item : displayImgs) {
                                if (!TextUtils.isEmpty(item)) {
                                    AppContext.albumPaths.add(item);
                                }
                            }
                            String[] images = new String[AppContext.albumPaths.size()];
                            String[] imageUrls = AppContext.albumPaths.toArray(images);
                            ActivityNavigator.openImageBrowser(PersonalAlbumNewestActivity.this, position + 1, imageUrls, true, 424);
                        }
                       else
                        {
                            // Visitors browse displayImgs read-only, with no result expected.
                            String[] imgUrls = displayImgs.toArray(new String[displayImgs.size()]);
                            int indexNum = position + 1;

                            ActivityNavigator.openImageBrowser(PersonalAlbumNewestActivity.this, indexNum, imgUrls, false, 0);
                        }
                    }
                }
            }
        });

        gridView.setAdapter(gridAdapter);
    }


    /**
     * uploadCount is how many picks fit. Real images are displayImgs.size() - 1 because of the
     * placeholder, so 5 images plus 5 picks gives 10. That is over 8 by 2, so uploadCount is 3.
     * Each multi-upload callback receives the pick index and this total.
     */
    @Override
    protected void onImagesSelected(Uri[] photoUris)
    {
        if (photoUris.length > 0)
        {
            int selectedCount = (displayImgs.size() - 1) + photoUris.length;
            int uploadCount = photoUris.length;

            if (selectedCount > 8) {
                uploadCount = uploadCount - (selectedCount - maxCount);
            }

            // Drops the trailing placeholder. The placeholder comes back when the "0" broadcast or
            // a browser result rebuilds the list.
            displayImgs.remove(displayImgs.size() - 1);
            for (int i = 0; i < photoUris.length; i++) {
                Uri item = photoUris[i];

                String urlPath = ImageUtils.getFilePathFromUri(this, item);
                if (displayImgs.size()  < maxCount)
                {
                    displayImgs.add(urlPath);
                    // The shared list is replaced after each accepted pick so it keeps matching
                    // the grid.
                    AppContext.albumPaths.clear();
                    AppContext.albumPaths.addAll(displayImgs);

                    // -1 selects the generic uploading text in updateUploadProgress.
                    updateUploadProgress(-1, true);

                    appContext.uploadImage(this, urlPath,  appContext.createMultiUploadCallback(i, uploadCount));
                } else
                {
                    // The toast carries the 1-based number of the first pick that did not fit.
                    AppContext.showToast(getString(R.string.personal_album_newest_photo_filter, i + 1 + ""));
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After the editable browser reports changes, displayImgs is rebuilt from the shared list, the
     * tip is updated, and a placeholder is added while below capacity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 424 && resultCode == RESULT_OK && data.getBooleanExtra("photos", false))
        {
            displayImgs.clear();
            displayImgs.addAll(AppContext.albumPaths);
            tipView.setText(getString(R.string.personal_album_newest_tip, maxCount - displayImgs.size()));
            tipView.setVisibility(displayImgs.size() > 0 ? View.VISIBLE : View.GONE);
                if (AppContext.albumPaths.size() < 8)
            displayImgs.add("");
            gridAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The first argument picks the text: 0 gives success, -1 gives uploading, and any other value
     * is shown as a count. The second argument shows or hides the banner. It returns early if the
     * views have not been found yet.
     */
    private void updateUploadProgress(int currentUploaded, boolean show)
    {
        if (progressBg == null || uploadTipView == null) return;

        progressBg.setVisibility(show ? View.VISIBLE : View.GONE);
        if (currentUploaded == 0)
        {
            uploadTipView.setText(getString(R.string.personal_album_newest_upload_success));
        }
        else if (currentUploaded == -1)
            uploadTipView.setText(getString(R.string.personal_album_newest_uploading));
        else
            uploadTipView.setText(getString(R.string.personal_album_newest_upload_count, ( "" + currentUploaded)));

    }

    /**
     * The close icon on the banner cancels further uploads and saves the current shared list to
     * the server with uploadedCountCallback.
     */
    @Override
    public void onClick(View v)
    {
        if (v == closeIcon)
        {
            updateUploadProgress(0, false);
            appContext.setUploadCancelled(true);
            ApiRequests.editUserAlbum(appContext.getLoginAccount(), AppContext.albumPaths, appContext.uploadedCountCallback);
        }
    }

    /**
     * Unregisters the receiver so upload broadcasts no longer reach this destroyed screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        displayImgs.clear();
        if (uploadReceiver != null)
            unregisterReceiver(uploadReceiver);
    }
}
