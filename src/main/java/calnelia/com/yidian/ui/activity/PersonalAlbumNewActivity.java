/*
 * Shows a person's album as a three-column grid. When the logged-in account owns the album, that
 * user can add, preview, cancel and track uploads of up to maxCount images. The owner's state
 * lives in the static AppContext.albumPaths list, which mixes uploaded entries (containing "http")
 * with local file paths still uploading, while other viewers see user.getAlbumImgs() read-only.
 * loadData seeds the list and the adapter, and onImagesSelected appends paths and starts uploads.
 * Upload callbacks update single cells and the progress banner through updateCountTip.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.UploadImgAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewOffsetListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.UploadImgGridViewItem;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalAlbumNewActivity extends BaseActivity
{
    /**
     * Album owner, taken from the intent in loadData. updateCountTip and the cell click listener
     * both read it, so the intent must carry a User under "key_bundle_data".
     */
    private User user;

    private Toolbar           toolbar;
    private NewActionBar      actionBar;
    private RecyclerView      recyclerView;
    private GridLayoutManager layoutManager;

    private LinearLayout    uploadBtn;
    private UploadImgAdapter albumAdapter;

    private RelativeLayout rootView;
    private LinearLayout   uploadImgBg, progressBg;
    private TextView     uploadTip;
    private TextView     countTip;
    private ImageView    uploadIcon;

    private OnViewOffsetListener itemClickListener;
    private int                  currentPosition;
    /**
     * Copy of AppContext.albumPaths, taken when the owner's album loads and again after the image
     * browser reports changes.
     */
    public  List<String>         selectedImgs = new ArrayList();

    private UploadImgGridViewItem currentItem;
    /**
     * Album list for a viewer who is not the owner. Only that branch of loadData sets it, and cell
     * taps index into it to open the browser.
     */
    public  List<String>          albumImgs;

    /**
     * Album capacity. The owner's tip shows maxCount minus the entries in AppContext.albumPaths,
     * so 3 entries show 5 free slots.
     */
    private int maxCount = 8;

    @Override
    public void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.new_personal_album_upload_action_bar);
        recyclerView = (RecyclerView) findViewById(R.id.new_personal_album_upload_img_recycler_view);
        uploadBtn = (LinearLayout) findViewById(R.id.new_personal_album_upload_img_btn);

        rootView = (RelativeLayout) findViewById(R.id.root_View);
        uploadImgBg = (LinearLayout) findViewById(R.id.new_personal_album_upload_img_bg);
        uploadTip = (TextView) findViewById(R.id.personal_album_upload_tip);
        uploadIcon = (ImageView) findViewById(R.id.personal_album_upload_icon);
        progressBg = (LinearLayout) findViewById(R.id.personal_album_upload_progress_bg);

        countTip = (TextView) findViewById(R.id.new_personal_album_count_tip);

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_new_personal_album;
    }

    /**
     * Clears any earlier cancel flag so uploads started here go ahead. Then wires the back arrow,
     * the grid layout, the add button, cell taps and the upload-cancel icon.
     */
    @Override
    public void initListeners()
    {
        AppContext.getInstance().setUploadCancelled(false);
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
                PersonalAlbumNewActivity.this.onBackPressed();
            }
        });

        initSwipeBack();

        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, 3));
        
        uploadBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPhotoChooser(rootView, true);
            }
        });

        // A viewer who is not the logged-in owner gets a read-only browser over albumImgs, opened
        // at the 1-based index position + 1.
        itemClickListener = new OnViewOffsetListener()
        {
            @Override
            public void onItemClick(View view, int position, int offsetFrom)
            {
                if (!AppContext.getInstance().isLogin() || !user.getAccount()
                                                .equals(AppContext.getInstance().getLoginAccount()))
                {
                    String[] mImages  = new String[albumImgs.size()];
                    String[] imgUrls  = albumImgs.toArray(new String[albumImgs.size()]);
                    int      indexNum = position + 1;

                    ActivityNavigator.openImageBrowser(PersonalAlbumNewActivity.this, indexNum, imgUrls, false, 0);
                    return;
                }

                // currentItem later receives the first picked photo in onImagesSelected.
                currentPosition = position;
                currentItem = (UploadImgGridViewItem) view;

                // 1 opens the photo chooser, 2 does nothing, anything else previews the uploaded images
                switch (offsetFrom)
                {
                    case 1:
                        showPhotoChooser(rootView, true);
                        break;
                    case 2:
                        break;
                    default:
                        // Only uploaded entries (containing "http") are previewed, so the tapped
                        // position is remapped into that filtered list. For paths [http a, local
                        // b, http c], a tap on 2 gives valuableImages [a, c] and indexNum 1, and
                        // the browser opens at 2. Request code 424 brings the result back to
                        // onActivityResult.
                        List<String> valuableImages = new ArrayList<>();
                        int indexNum = 0;
                        for (int i = 0; i < AppContext.albumPaths.size(); i++)
                        {
                            String item = AppContext.albumPaths.get(i);
                            if (item.contains("http"))
                            {
                                valuableImages.add(item);
                                if (position == i)
                                {
                                    indexNum = valuableImages.size() - 1;
                                }
                            }

                        }
                        String[] imgUrls = valuableImages.toArray(new String[valuableImages.size()]);
                        ActivityNavigator.openImageBrowser(PersonalAlbumNewActivity.this, indexNum + 1, imgUrls, true, 424);
                }
            }
        };

        // Cancelling uploads hides the banner, raises the cancel flag and drops each entry that is
        // still a local path. It then forgets pending uploads and saves the remaining uploaded
        // URLs to the server.
        uploadIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressBg.setVisibility(View.GONE);
                AppContext.getInstance().setUploadCancelled(true);

                for (int i = 0;i < AppContext.albumPaths.size();i++) {
                    String item = AppContext.albumPaths.get(i);
                    if (!item.contains("http"))
                    {
                        albumAdapter.notifyItemRemoved(i);
                        AppContext.albumPaths.remove(i);
                        // Stepping back after a removal makes sure the element that shifted into
                        // index i is still checked. Each removal is announced to the adapter at
                        // its current index before the entry leaves the list.
                        i--;
                    }
                }
                AppContext.pendingUploads.clear();
                ApiRequests.editUserAlbum(AppContext.getInstance().getLoginAccount(), AppContext.albumPaths, AppContext.getInstance().imageListCallback);
            }
        });
    }

    /**
     * The adapter receives itemClickListener, so initListeners must already have assigned it for
     * the grid to respond to taps. For the owner, the shared list is seeded from the User only
     * when it is null or empty, so a non-empty list from earlier in the session is kept as it is.
     */
    @Override
    public void loadData()
    {
        albumAdapter = new UploadImgAdapter(this);
        albumAdapter.setGridClickListener(itemClickListener);
        albumAdapter.setMaxCount(maxCount);

        if (getIntent().getSerializableExtra("key_bundle_data") != null)
        {
            user = (User) getIntent().getSerializableExtra("key_bundle_data");
            if(AppContext.getInstance().isLogin() && user.getAccount().equals(AppContext.getInstance().getLoginAccount()))
            {
                    if (AppContext.albumPaths == null || AppContext.albumPaths.size() == 0)
                    {
                        AppContext.albumPaths = new ArrayList<>();
                        if (user.getAlbumImgs() != null)
                            AppContext.albumPaths.addAll(user.getAlbumImgs());
                    }

                selectedImgs.clear();
                if (AppContext.albumPaths != null)
                {
                    for (String imgItem : AppContext.albumPaths)
                    {
                        String mImg = new String(imgItem);
                        selectedImgs.add(mImg);
                    }
                }

                albumAdapter.setUseAppPhotos(true);
                // An empty owner album hides the grid and shows the upload prompt instead.
                if (AppContext.albumPaths == null || AppContext.albumPaths.size() == 0)
                {
                    uploadImgBg.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
                if (AppContext.albumPaths != null)
                {
                    int count = maxCount - AppContext.albumPaths.size();
                    countTip.setText(getString(R.string.add_img_tip, count + ""));
                    countTip.setVisibility(View.VISIBLE);

                }

            }
            else
            {
                albumImgs = new ArrayList<>();
                albumImgs.clear();
                albumImgs = user.getAlbumImgs();
                albumAdapter.setPhotoPaths(albumImgs);
            }

        }
        recyclerView.setAdapter(albumAdapter);


        // pendingUploads may be null before any upload has started, and 0 then hides the banner.
        if (AppContext.pendingUploads != null)
            updateCountTip(AppContext.pendingUploads.size());
        else
            updateCountTip(0);
    }

    /**
     * Appends each picked image's file path to the shared list and starts its upload, with a
     * callback bound to the list index and the pick index. It stops at maxCount with a toast
     * naming how many picks were left out. With 6 entries and 4 picks, two are added, and at i = 2
     * the toast reports 2.
     */
    @Override
    protected void onImagesSelected(Uri[] photoUris)
    {
        if (photoUris.length > 0)
        {
            // Each batch gets a fresh retry budget of 5 and a cleared cancel flag.
            AppContext.getInstance().setRetryCount(5);
            AppContext.getInstance().setUploadCancelled(false);
            // Only the first picked photo is shown on currentItem below.
            final String path = ImageUtils.getFilePathFromUri(this, photoUris[0]);
            final int startSize = AppContext.albumPaths.size();

            for (int i = 0; i < photoUris.length; i++) {
                if (AppContext.albumPaths.size() >= maxCount)
                {
                    String string = String.valueOf(photoUris.length - i);
                    AppContext.showToast(getString(R.string.add_img_number_ban_tip, string));
                    break;
                }
                Uri item = photoUris[i];
                AppContext.albumPaths.add(ImageUtils.getFilePathFromUri(this, item));

                // The last index is the path just appended.
                int index = AppContext.albumPaths.size() - 1;
                AppContext.getInstance().uploadImage(this, AppContext.albumPaths.get(index), AppContext.getInstance().createIndexedUploadCallback(index, i));
            }

            // If no cell has been tapped yet, the first visible child receives the preview.
            if (currentItem == null || AppContext.albumPaths.size() == 0) {
                currentItem = (UploadImgGridViewItem) recyclerView.getChildAt(0);
            }
            // The inserted range starts one past the old size and covers the adapter items beyond
            // it. For example, an old size of 2 with 5 adapter items gives start 3 and count 2.
            albumAdapter.notifyItemRangeInserted(startSize + 1, albumAdapter.getItemCount() - startSize - 1);
            uploadImgBg.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            updateCountTip(AppContext.pendingUploads.size());
            currentItem.setPhoto(path);

            // getChildAt counts only laid-out children, so what gets hidden after 800 ms is the
            // last on-screen cell, not the last adapter item.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {

                    if (AppContext.albumPaths.size() < maxCount) {

                        recyclerView.getChildAt(recyclerView.getChildCount() - 1).setVisibility(View.INVISIBLE);
                    }


                }
            }, 800);

            countTip.setVisibility(View.GONE);
        }
    }

    /**
     * A failed upload still ends that cell's progress state and refreshes the banner.
     */
    @Override
    public void onUploadError(int position)
    {
        setItemUploaded(position);
    }

    /**
     * Removal of an uploading entry goes to removeItem, which also renumbers the cells after it.
     */
    @Override
    public void onUploadItemRemoved(int position)
    {
        removeItem(position);
    }
    
    /**
     * Acts only for the owner. A positive count shows the banner with the number still uploading,
     * and 800 ms later hides the last visible cell while below capacity. Zero hides the banner,
     * shows that cell again after 500 ms if it exists, and restores the remaining-slots tip.
     */
    public void updateCountTip(int count)
    {
        if (AppContext.getInstance().isLogin() && user.getAccount().equals(AppContext.getInstance().getLoginAccount()))
        {
            if (count > 0)
            {
                progressBg.setVisibility(View.VISIBLE);
                uploadTip.setText(getString(R.string.uploading_number_tip, "" + count));

                if (AppContext.getInstance().isLogin() && user.getAccount().equals(AppContext.getInstance().getLoginAccount()))
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (AppContext.albumPaths.size() < maxCount)
                            {

                                recyclerView.getChildAt(recyclerView.getChildCount() - 1).setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 800);
                }

            }
            else
            {
                progressBg.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        if (AppContext.albumPaths.size() < maxCount)
                        {
                            // getChildAt returns null for an empty grid, because the index is then
                            // -1.
                            if(recyclerView.getChildAt(recyclerView.getChildCount() - 1) != null)
                            recyclerView.getChildAt(recyclerView.getChildCount() - 1).setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);

                if (AppContext.albumPaths != null)
                {
                    int count1 = maxCount - AppContext.albumPaths.size();
                    countTip.setText(getString(R.string.add_img_tip, count1 + ""));
                    countTip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Discards everything added locally and restores the album the User object arrived with, then
     * redraws the whole grid.
     */
    @Override
    public void onUploadStopped()
    {
        if (AppContext.albumPaths != null)
        {
            AppContext.albumPaths.clear();
            if (user.getAlbumImgs() != null)
                AppContext.albumPaths.addAll(user.getAlbumImgs());
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The activity that started this screen will receive RESULT_OK. The banner is refreshed from
     * the remaining pending uploads.
     */
    @Override
    public void onUploadRetry()
    {
        setResult(RESULT_OK);
        updateCountTip(AppContext.pendingUploads.size());
    }

    /**
     * Handles the result of the editable image browser opened with request code 424. When it
     * reports "photos" true, the grid, the selectedImgs copy, the empty state and the
     * remaining-slots tip are rebuilt from the shared list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 424 && resultCode == RESULT_OK && data.getBooleanExtra("photos", false))
        {
            albumAdapter.notifyDataSetChanged();
            setResult(RESULT_OK);
            selectedImgs.clear();
            for (String imgItem : AppContext.albumPaths)
            {
                String mImg = new String(imgItem);
                selectedImgs.add(mImg);
            }

            if (AppContext.albumPaths.size() == 0)
            {
                uploadImgBg.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }
            int count = maxCount - AppContext.albumPaths.size();
            countTip.setText(getString(R.string.add_img_tip, count + ""));
            countTip.setVisibility(View.VISIBLE);
        }
    }

    public void initSwipeBack()
    {
    }

    /**
     * Refreshes the banner from the current pendingUploads size each time the screen returns to
     * the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (AppContext.pendingUploads != null)
            updateCountTip(AppContext.pendingUploads.size());
        else
            updateCountTip(0);
    }

    /**
     * Announces the removal, then lowers by one the stored position of every visible child after
     * it. A removal at 2 turns the cell at child index 3 from position 3 into 2. Child indices
     * here are on-screen indices, which equal adapter positions while the grid shows from its
     * first item.
     */
    public void removeItem(int position)
    {
        albumAdapter.notifyItemRemoved(position);

        for (int i = position + 1; i < recyclerView.getChildCount(); i++) {
            UploadImgGridViewItem child = (UploadImgGridViewItem)recyclerView.getChildAt(i);
            child.setPositionAndShape(child.getPosition() - 1);
        }
        if (AppContext.pendingUploads != null)
            updateCountTip(AppContext.pendingUploads.size());
        else
            updateCountTip(0);
    }


    /**
     * Looks up the cell by on-screen child index and switches it to its finished state before
     * refreshing the banner.
     */
    public void setItemUploaded(int position)
    {
        UploadImgGridViewItem stateItem = (UploadImgGridViewItem) recyclerView.getChildAt(position);
        stateItem.setUploaded();

        if (AppContext.pendingUploads != null)
            updateCountTip(AppContext.pendingUploads.size());
        else
            updateCountTip(0);
    }

    @Override
    public void onClick(View v)
    {
    }
}
