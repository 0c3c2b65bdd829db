/*
 * Lets the logged-in user build a photo album: view it, add images from a chooser or the camera,
 * delete entries, and then upload new local images and submit the full list of remote URLs. The
 * album lives in albumList. It is seeded from saved state, from the launching intent or from a
 * server fetch, and every change is redrawn through updateView. Pressing the action bar subtitle
 * gathers the entries whose path lacks "http" and uploads them. On Wi-Fi or 4G they all go at
 * once; on any other network they go one at a time from a stack. Each success is recorded with an
 * index in uploadedInfos, and once all have arrived finishUpload orders them, merges them with the
 * existing remote URLs, sends the album edit and updates the cached user's album count.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.AlbumInfo;
import calnelia.com.yidian.bean.AlbumInfoList;
import calnelia.com.yidian.bean.ImgUrlInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.NetWorkType;
import calnelia.com.yidian.listener.OnViewSwipeListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.MultiplePicItem;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class PersonalAlbumActivity extends BaseActivity {
    /**
     * Shown when submission starts; dismissed by the submit callbacks, by cancelling the retry
     * dialog, and in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Local paths queued by startUpload; once every upload succeeds, finishUpload overwrites each
     * slot with the uploaded URL for that path.
     */
    private List<String> pendingUrls;
    /**
     * The same paths as pendingUrls, consumed by sequential uploads; being a stack, the last path
     * queued is uploaded first.
     */
    private Stack<String> pendingStack;
    /**
     * One entry per successful upload, tagged with an index; finishUpload does nothing until its
     * size equals that of pendingUrls.
     */
    private List<ImgUrlInfo> uploadedInfos;

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private EmptyLayout emptyLayout;

    private LinearLayout bodyLayout;
    private LinearLayout uploadImgBody;
    private LinearLayout uploadImgButton;
    private MultiplePicItem uploadImgSet;
    private ImageView headerImage;
    private TextView titleText;

    /**
     * Working album that setAlbums, deletions and onImagesSelected change in place;
     * onRestoreInstanceState replaces the object itself.
     */
    private AlbumInfoList albumList = new AlbumInfoList();
    /**
     * On a successful submit, only decides whether RESULT_OK is set before the activity finishes.
     */
    private boolean editMode = false;

    @Override
    public void initViews() {
        // init ui
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.perfect_data_actionbar);
        emptyLayout = (EmptyLayout) findViewById(R.id.perfect_data_empty_layout);

        bodyLayout = (LinearLayout) findViewById(R.id.content_perfect_data_body);
        uploadImgBody = (LinearLayout) findViewById(R.id.content_perfect_data_upload_img_body);
        uploadImgButton = (LinearLayout) findViewById(R.id.content_perfect_data_upload_img_btn);
        uploadImgSet = (MultiplePicItem) findViewById(R.id.content_perfect_data_upload_img_set);
        headerImage = (ImageView) findViewById(R.id.content_perfect_data_header);
        titleText = (TextView) findViewById(R.id.content_perfect_data_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_perfect_data;
    }

    @Override
    public void initListeners() {
        setActionBarListener();
        initSwipeBack();
        uploadImgButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // handle edit mode
        String modStr = this.getIntent().getStringExtra("key_bundle_key");
        // Any value other than "1" or "2" leaves editMode at its previous value, which starts as
        // false.
        if (modStr.equals("1")) {
            editMode = true;
        } else  if (modStr.equals("2")){
            editMode = false;
        }

        // handle data
        if (albumList != null
                && albumList.getList() != null
                && !albumList.getList().isEmpty()) {
            // A non-empty albumList, such as one restored from saved state, takes priority over
            // the intent data and the server fetch.
            LogUtils.logError("using photos from save instance");
            setAlbums(albumList);
        } else {
            AlbumInfoList albums = (AlbumInfoList) this.getIntent().getSerializableExtra("key_bundle_data");

            if (albums != null
                    && albums.getList() != null
                    && !albums.getList().isEmpty()) {
                setAlbums(albums);
            } else {
                // With no photos from either source and no logged-in user, nothing is fetched and
                // the initial layout stays.
                if (appContext.isLogin()) {
                    fetchAlbums(appContext.getLoginAccount(), loadCallback);
                }
            }
        }

        // A camera URI carried across recreation is fed through onImagesSelected as a one-item
        // selection, so that shot joins the album.
        if (cameraUri != null) {
            Uri[] images = new Uri[1];
            images[0] = cameraUri;
            onImagesSelected(images);
        }
    }

    /**
     * Keeps only entries with a non-null image URL, copies them into albumList and renders them;
     * for example, three entries with one null URL leave two in the album and in the grid.
     */
    public void setAlbums(AlbumInfoList list) {
        AlbumInfoList albums = new AlbumInfoList();
        List<AlbumInfo> filtered = new ArrayList<AlbumInfo>();
        for (AlbumInfo info : list.getList()) {
            if (info.getImgUrl() != null) {
                filtered.add(info);
            }
        }
        albums.setList(filtered);
        // The filtered list is built before this clear, so calling setAlbums with albumList
        // itself, as loadData does, still keeps its entries.
        albumList.getList().clear();
        albumList.getList().addAll(albums.getList());
        updateView(albums);
    }

    /**
     * Parses the "albums" array of the JSON reply into AlbumInfo objects and passes them to
     * setAlbums; any parse error is only logged and the view stays as it was.
     */
    private BaseRequest loadCallback = new BaseRequest() {
        @Override
        public void onSuccess(String data) {
            try {
                String albums = new JSONObject(data).getJSONArray("albums").toString();
                List<AlbumInfo> albumList = AppContext.fromJson(albums, new TypeToken<List<AlbumInfo>>(){});
                String[] images = new String[albumList.size()];
                for (int i=0; i<albumList.size(); i++) {
                    images[i] = albumList.get(i).getImgUrl();
                }
                AlbumInfoList albums1 = new AlbumInfoList();
                albums1.setList(albumList);
                setAlbums(albums1);
            } catch (Exception ex) {
                LogUtils.logError("**error getAlbumInfo");
            }
        }

        @Override
        public void onFailure(Object error) {

        }
    };

    /**
     * The reply goes to the given callback; loadData passes loadCallback.
     */
    public void fetchAlbums(String uid, BaseRequest callback) {
        ApiRequests.getUserAlbum(uid, callback);
    }

    @Override
    public void onClick(View v) {
        if (v == uploadImgButton) {
            showPhotoChooser(emptyLayout);
        }
    }

    public void initSwipeBack() {
        uploadImgSet.setOnMultiplePicItemListener(new OnViewSwipeListener() {
            @Override
            public void onItemClick(View v, final int index) {
                if (albumList.getList() != null && albumList.getList().size() > 0) {
                    // An index equal to the album size is the slot after the last photo; with 3
                    // photos, index 3 opens the chooser, while index 1 opens the browser with all
                    // three URLs and position 2.
                    if (albumList.getList().size() == index) {
                        showPhotoChooser(emptyLayout);
                    } else {
                        String[] images = new String[albumList.getList().size()];
                        for (int i=0; i<albumList.getList().size(); i++) {
                            images[i] = albumList.getList().get(i).getImgUrl();
                        }
                        ActivityNavigator.openImageBrowser(PersonalAlbumActivity.this, index + 1, images);
                    }
                } else {
                    // With an empty album, any tap opens the chooser.
                    showPhotoChooser(emptyLayout);
                }
            }

            @Override
            public void onItemLongClick(View v, final int index) {
                int size = albumList.getList().size();
                // Deletion is offered only while more than one photo remains, so a long press can
                // never empty the album.
                if (size > 1) {
                    if (size == index) {
                        showPhotoChooser(emptyLayout);
                    } else {
                        DialogHelper.createConfirmBuilder(PersonalAlbumActivity.this, getString(R.string.delete_img_tip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal happens only after confirmation; the copy passed to
                                // updateView leaves out null-URL entries, but albumList keeps
                                // them.
                                albumList.getList().remove(index);
                                AlbumInfoList info = new AlbumInfoList();
                                for (AlbumInfo info1 : albumList.getList()) {
                                    if (info1.getImgUrl() != null)
                                        info.getList().add(info1);
                                }
                                updateView(info);
                            }
                        }).show();
                    }
                } else {
                    // With one photo, pressing the photo (index 0) shows the at-least-one toast,
                    // while the slot after it (index 1) still opens the chooser.
                    if (size == index) {
                        showPhotoChooser(emptyLayout);
                    } else {
                        AppContext.showToast(getString(R.string.least_one_img));
                    }
                }
            }
        });
    }

    public void setActionBarListener() {
        // Only the subtitle, which updateView labels "finish", and the return button do anything.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
                // nothing to handle.
            }

            @Override
            public void onCenterImgClick(View v) {
                // nothing to handle.
            }

            @Override
            public void onRightBtnClick(View v) {
                // nothing to handle.
            }

            @Override
            public void onTitleClick(View v) {
                // nothing to handle
            }

            @Override
            public void onSubTitleClick(View v) {
                // 完成修改要处理的逻辑
                if (albumList.getList().size() > 0) {
                    // 当前用户有照片
                    progressDialog = DialogHelper.createProgressDialog(PersonalAlbumActivity.this, getString(R.string.error_please_wait));
                    progressDialog.show();

                    // An entry whose URL lacks "http" is treated as a local file that still needs
                    // uploading.
                    List<String> uploadList = new ArrayList<String>();
                    for (AlbumInfo info : albumList.getList()) {
                        if (!info.getImgUrl().contains("http")) {
                            uploadList.add(info.getImgUrl());
                        }
                    }
                    if (uploadList.size() > 0) {
                        //有需要更新的图片就上传更新的图片
                        startUpload(uploadList);
                    } else {
                        // Every entry is already remote here, so the current URLs are submitted as
                        // they are; the progress dialog stays up until the submit callback
                        // answers.
                        List<String> existingPics = new ArrayList<String>();
                        for (AlbumInfo info : albumList.getList()) {
                            if (info.getImgUrl().contains("http")) {
                                existingPics.add(info.getImgUrl());
                            }
                        }
                        if (existingPics.size() > 0) {
                            ApiRequests.editUserAlbum(appContext.getLoginAccount(), existingPics, createPerfectDataCallback());
                            //更新缓存
                            User user = appContext.getLoginUser();
                            // The cached album count is set to the submitted count before the
                            // server replies.
                            user.setAlbumCount(existingPics.size());
                            appContext.saveUser(user);
                        }
                    }
                } else {
                    // 当前用户未上传照片
                    AppContext.showToast(getString(R.string.upload_tip_error));
                }
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The album is saved under the same key name that the intent uses for the mode extra, but
        // in the instance-state bundle.
        outState.putSerializable("key_bundle_key", albumList);
        if (cameraUri != null) {
            // Stored as its string form and parsed back with Uri.parse on restore.
            outState.putString("cameraUri", cameraUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        albumList = (AlbumInfoList) outState.getSerializable("key_bundle_key");
        // The empty default means a missing key leaves cameraUri unchanged.
        String uri = outState.getString("cameraUri", "");
        if (!TextUtils.isEmpty(uri)) {
            cameraUri = Uri.parse(uri);
        }
    }

    /**
     * Always hides emptyLayout; a non-empty list shows the picture grid with header, title and
     * "finish" subtitle, and an empty one shows the upload body instead of the grid.
     */
    public void updateView(AlbumInfoList list) {
        // update body layout.
        emptyLayout.setVisibility(View.GONE);

        if (list.getList().size() > 0) {
            headerImage.setImageResource(R.drawable.page_icon_login_please);
            titleText.setText(getString(R.string.upload_img_tip));
            actionBar.setSubTitle(getString(R.string.finish));
            // The grid shows the list passed in, which may be a filtered copy rather than
            // albumList itself.
            uploadImgSet.setPicData(list);
            uploadImgBody.setVisibility(View.GONE);
            uploadImgSet.setVisibility(View.VISIBLE);
            headerImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            uploadImgBody.setVisibility(View.VISIBLE);
            uploadImgSet.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list starts nothing.
     */
    public void startUpload(List<String> list) {
        if (list != null && !list.isEmpty()) {
            pendingUrls = list;
            pendingStack = new Stack<String>();
            uploadedInfos = new ArrayList<ImgUrlInfo>();
            // 先将要上传的图片都压入pendingStack，逐张上传时从pendingStack里面取，上传失败就retry
            for (String iter: pendingUrls) {
                pendingStack.push(iter);
            }
            // Wi-Fi or 4G uploads every image in parallel; any other network type chains uploads
            // one at a time.
            if (DeviceUtils.getNetworkType() == NetWorkType.WIFI || DeviceUtils.getNetworkType() == NetWorkType.MOBILE_4G) {
                uploadAll();
            } else {
                uploadNext();
            }
        }
    }

    /**
     * i is the index later used to order the result; in parallel mode each success calls
     * finishUpload, while in sequential mode each success pops the next path.
     */
    private UploadCallback createUploadCallback(final boolean isParallelUpload, final int i) {
        return new UploadCallback() {
            @Override
            public void onUploaded(final String key) {
                // The returned key is appended to a fixed base URL, so the stored value contains
                // "http" and later counts as remote.
                final String fullUrl = "http://images.example/" + key;
                final ImgUrlInfo urlInfo = new ImgUrlInfo();
                if (isParallelUpload) {
                    urlInfo.setIndex(i);
                    urlInfo.setImgUrl(fullUrl);
                    uploadedInfos.add(urlInfo);
                    finishUpload();
                } else {
                    urlInfo.setIndex(i);
                    urlInfo.setImgUrl(fullUrl);
                    uploadedInfos.add(urlInfo);
                    uploadNext();
                }

            }

            @Override
            public void onUploadFailed() {
                LogUtils.logError("upload failed.");
                // The local path that was set with setData before the upload started.
                String originPicPath = (String) getData();
                // Automatic retries happen only in parallel mode on Wi-Fi, up to 3 per image,
                // counted on this same callback; otherwise the user is asked through the retry
                // dialog.
                if (isParallelUpload && DeviceUtils.getNetworkType().equals(NetWorkType.WIFI) && getRetryCount() < 3) {
                    this.incrementRetry();
                    appContext.uploadImage(PersonalAlbumActivity.this, originPicPath, this);
                } else {
                    showRetryDialog(originPicPath, this);
                }
            }
        };
    }

    /**
     * Starts every upload at once, indexed by list position; replies can arrive in any order, and
     * finishUpload's sort restores it.
     */
    private void uploadAll() {
        for (int i = 0; i < pendingUrls.size(); i++) {
            final UploadCallback callback = createUploadCallback(true, i);
            callback.setData(pendingUrls.get(i));
            appContext.uploadImage(PersonalAlbumActivity.this, pendingUrls.get(i), callback);
        }
    }

    /**
     * Uploads one path; its success calls uploadNext again, so uploads chain until the stack is
     * empty and then finishUpload runs.
     */
    private void uploadNext() {
        if (!pendingStack.empty()) {
            String originPicPath = null;
            originPicPath = pendingStack.pop();
            if (originPicPath != null) {
                // The index is the stack size after the pop minus one; with three paths, paths 2,
                // 1 and 0 get 1, 0 and -1, which sort back into the original order.
                final UploadCallback callback = createUploadCallback(false, pendingStack.size()-1);
                callback.setData(originPicPath);
                appContext.uploadImage(PersonalAlbumActivity.this, originPicPath, callback);
            }
        } else {
            finishUpload();
        }
    }

    private void finishUpload() {
        // In parallel mode, calls made before the last reply fall through here without doing
        // anything.
        if (pendingUrls.size() == uploadedInfos.size()) {
            // Sorting by index means slot i of pendingUrls receives the URL uploaded from the path
            // that was in slot i.
            Collections.sort(uploadedInfos, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return this.compareByIndex((ImgUrlInfo) o, (ImgUrlInfo) o2);
                }
                public int compareByIndex(ImgUrlInfo o1, ImgUrlInfo o2) {
                    return o1.getIndex().compareTo(o2.getIndex());
                }
            });
            //pendingUrls 用更新后的全部图片URL覆盖
            for (int i=0; i<pendingUrls.size(); i++) {
                pendingUrls.set(i, uploadedInfos.get(i).getImgUrl());
            }
            if (appContext.getLoginUser() != null && pendingUrls != null && !pendingUrls.isEmpty()) {
                // Existing remote URLs come first and new uploads are appended; [remoteA, local1,
                // remoteB] is submitted as [remoteA, remoteB, url1].
                List<String> existingPics = new ArrayList<String>();
                for (AlbumInfo info : albumList.getList()) {
                    if (info.getImgUrl().contains("http")) {
                        existingPics.add(info.getImgUrl());
                    }
                }
                existingPics.addAll(pendingUrls);
                ApiRequests.editUserAlbum(appContext.getLoginAccount(), existingPics, createPerfectDataCallback());
                //更新缓存
                User user = appContext.getLoginUser();
                user.setAlbumCount(existingPics.size());
                appContext.saveUser(user);
            } else {
                AppContext.showToast(getString(R.string.perfect_data_error));
            }
        }
    }

    /**
     * Confirming re-uploads with the same callback, so its index and retry count carry over;
     * cancelling only dismisses the progress dialog and starts no further upload, so finishUpload
     * never reaches its count and nothing is submitted.
     */
    private void showRetryDialog(final String originPicPath, final UploadCallback callback) {
        DialogHelper.createConfirmCancelBuilder(PersonalAlbumActivity.this,
                getResources().getString(R.string.upload_failed_and_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appContext.uploadImage(PersonalAlbumActivity.this, originPicPath, callback);
                    }

                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * On success it dismisses the dialog, shows a toast and finishes, and outside edit mode it
     * first sets RESULT_OK for the caller; on failure it only logs and dismisses, leaving the user
     * free to press finish again.
     */
    private BaseRequest createPerfectDataCallback() {
        return new BaseRequest() {

            @Override
            public void onSuccess(String data) {
                LogUtils.logError("perfect data succeed.");
                progressDialog.dismiss();
                AppContext.showToast(R.string.perfect_data_succeed);
                if (editMode) {
                    finish();
                } else {
                    PersonalAlbumActivity.this.setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.logError("perfect data failed." + error);
                progressDialog.dismiss();
            }

        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onImagesSelected(Uri[] uriList) {
        // A null or empty selection shows an error toast and changes nothing.
        if (uriList == null || uriList.length == 0) {
            AppContext.showToast("选择照片出错");
            return;
        }

        AlbumInfoList total = new AlbumInfoList();

        if (albumList != null
                && albumList.getList() != null
                && !albumList.getList().isEmpty()) {
            // 当前用户已有照片
            total.getList().addAll(albumList.getList());
            // Each selected item is turned into a file path and compared with every album entry; a
            // matching path is skipped with a toast, so selecting an image already in the album
            // leaves the count unchanged.
            for (Uri item : uriList) {
                boolean flag = false;
                for (AlbumInfo iter : total.getList()) {
                    if (TextUtils.equals(iter.getImgUrl(), ImageUtils.getFilePathFromUri(PersonalAlbumActivity.this, item))) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    AlbumInfo info = new AlbumInfo();
                    info.setImgUrl(ImageUtils.getFilePathFromUri(PersonalAlbumActivity.this, item));
                    total.getList().add(info);
                } else {
                    AppContext.showToast(getString(R.string.img_exist));
                }
            }
            // albumList's own list is refilled rather than replaced, so the instance kept in the
            // field stays the same.
            albumList.getList().clear();
            albumList.getList().addAll(total.getList());
            updateView(total);
        } else {
            // 当前用户没有照片
            for (Uri item : uriList) {
                AlbumInfo info = new AlbumInfo();
                info.setImgUrl(ImageUtils.getFilePathFromUri(PersonalAlbumActivity.this, item));
                total.getList().add(info);
            }
            albumList.getList().addAll(total.getList());
            updateView(total);
        }
    }



}
