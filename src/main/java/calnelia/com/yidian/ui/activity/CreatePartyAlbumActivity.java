/*
 * Builds the photo set for a new party: the first picked image becomes a large main image, and
 * later ones become thumbnails laid out in two rows. A reusable add tile (addTipView) moves
 * between the rows as the count grows. onClick starts the picker and sets the pendingMain or
 * pendingAdd flag. onImagesSelected appends the path to imagePaths and calls addThumbnail, which
 * places the view and moves the tile through updateAddButton. Tapping any image records its row
 * and index in recordSelection and opens a delete/view sheet. The right action-bar button forwards
 * imagePaths, the party type and the saved data to the confirmation screen, and a RESULT_OK coming
 * back closes this screen too.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.listener.OnTripleActionListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.BottomPopupDialog;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.ArrayList;

public class CreatePartyAlbumActivity extends BaseActivity {
    private Toolbar toolbar;
    private NewActionBar actionBar;
    private RelativeLayout mainLayoutBig;
    private LinearLayout mainLayout;
    private SimpleDraweeView mainImage;
    private LinearLayout row1;
    private LinearLayout row2;
    private TextView guideTip;
    private View bgLayout;
    private ImageView mainAddButton;
    private GridView photoGrid;
    private LinearLayout addBody;
    private ImageView addIcon;
    private TextView addTip;
    private String selectedPath;
    private View addTipView;
    /**
     * Position of the tapped view within its row; -2 marks a view found in neither row, which
     * deleteSelected treats as the main image.
     */
    private int selectedIndex;
    private View movingView;
    private boolean inRow1 = false;
    /**
     * Set when the main placeholder is tapped, so that the next picked image is inserted at index
     * 0 and shown as the main image.
     */
    private boolean pendingMain = false;
    /**
     * Set by the add tile; the next picked image is appended as a thumbnail while the main image
     * is hidden.
     */
    private boolean pendingAdd = false;
    private BottomPopupDialog actionSheet;
    /**
     * Ordered image paths handed to the confirmation screen; duplicates are rejected in
     * onImagesSelected, so a remove(path) drops exactly one entry.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private String partyType;
    private PartyData savedData;
    /**
     * Becomes true on the first successful pick, and no code here resets it. Later picks after the
     * main image is deleted therefore go through the pendingMain branch instead.
     */
    private boolean mainSet = false;

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.create_party_album_action_bar);
        mainLayoutBig = (RelativeLayout) findViewById(R.id.create_party_album_main_layout_big);
        mainLayout = (LinearLayout) findViewById(R.id.create_party_album_main_layout);
        mainImage = (SimpleDraweeView) findViewById(R.id.create_party_album_main_img);
        row1 = (LinearLayout) findViewById(R.id.create_party_album_img_layout1);
        row2 = (LinearLayout) findViewById(R.id.create_party_album_img_layout2);
        guideTip = (TextView) findViewById(R.id.create_party_album_guide_tip);
        bgLayout = findViewById(R.id.create_party_album_bg_layout);
        mainAddButton = (ImageView) findViewById(R.id.create_party_album_onclick);
        photoGrid = (GridView) findViewById(R.id.create_party_album_gridview);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_party_album;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {
                // Moving on needs at least one path and a visible main image; otherwise one of the
                // two hint toasts is shown.
                if (imagePaths.size() > 0) {
                    if (mainImage.getVisibility() != View.GONE) {
                        ActivityNavigator.openCreatePartyConfirm(CreatePartyAlbumActivity.this,
                                partyType, imagePaths, savedData);
                    } else {
                        AppContext.showToast(R.string.party_main_img_tip);
                    }
                } else {
                    AppContext.showToast(R.string.add_upload_img);
                }
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // Inflated once and reused as the single add tile; it has one parent at a time, so
        // updateAddButton and removeFromRow remove it from one row before adding it to the other.
        addTipView = LayoutInflater.from(this).inflate(R.layout.wg_add_tip_view, null);
        addBody = (LinearLayout) addTipView.findViewById(R.id.wg_add_tip_add_body);
        addIcon = (ImageView) addTipView.findViewById(R.id.wg_add_tip_add);
        addTip = (TextView) addTipView.findViewById(R.id.wg_add_tip_tip);
        addIcon.setOnClickListener(this);
        mainImage.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Both extras must be present; if either is missing, partyType and savedData both stay
        // null and are forwarded as null.
        if (getIntent().getStringExtra("cache_party_type") != null
                && getIntent().getSerializableExtra("KEY_CREAT_PARTY_SAVED_DATA") != null) {
            partyType = getIntent().getStringExtra("cache_party_type");
            savedData = (PartyData) getIntent().getSerializableExtra("KEY_CREAT_PARTY_SAVED_DATA");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list may come back null, which onImagesSelected handles by creating a new list. An
        // empty saved camera URI leaves cameraUri unchanged.
        imagePaths = (ArrayList<String>) savedInstanceState.getSerializable("key_bundle_key");
        String uri = savedInstanceState.getString("cameraUri", "");
        if (!TextUtils.isEmpty(uri)) {
            cameraUri = Uri.parse(uri);
        }
    }

    private void initMainImageSize() {
        // The main image is three quarters of the screen width tall; for example, 1080 gives 810.
        // The image and its container both get this height.
        int imageHeight = (int) (DeviceUtils.getScreenWidth() * 0.75F);
        RelativeLayout.LayoutParams mainImgLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
        mainImage.setVisibility(View.VISIBLE);
        mainImage.setLayoutParams(mainImgLayoutParams);
        mainLayoutBig.setLayoutParams(params);
    }

    @Override
    protected void onImagesSelected(Uri[] uris) {
        // Only the first URI is used. A path that cannot be resolved shows the main placeholder
        // again together with a camera error toast.
        if (uris != null) {
            LogUtils.logError("************" + uris[0]);
            String uri = ImageUtils.getFilePathFromUri(CreatePartyAlbumActivity.this, uris[0]);
            LogUtils.logError("************" + uri);
            if (uri == null) {
                mainLayout.setVisibility(View.VISIBLE);
                AppContext.showToast(R.string.camera_error);
            } else {
                // On the first pick the image becomes the main image and then also falls through
                // to the code below. The list is still empty and the main image is now visible, so
                // the path is appended as imagePaths[0], and addThumbnail(uri, 1) only sets up the
                // add tile.
                if (!mainSet) {
                    mainSet = true;
                    initMainImageSize();
                    setMainImage(uri);
                    mainLayout.setVisibility(View.GONE);
                    guideTip.setTextColor(getResources().getColor(R.color.recommend_goods_lable));
                    pendingMain = false;
                }
                if (imagePaths == null) {
                    imagePaths = new ArrayList<>();
                }
                boolean uriExists = false;
                for (String path : imagePaths) {
                    // Exact string comparison; a repeated path only shows the "image exists"
                    // toast.
                    if (path.equals(uri)) {
                        uriExists = true;
                    }
                }
                if (!uriExists) {
                    // After the main image was deleted, a pick started from the main placeholder
                    // restores it at the front of the list instead of adding a thumbnail.
                    if (mainImage.getVisibility() == View.GONE && pendingMain) {
                        imagePaths.add(0, uri);
                        setMainImage(uri);
                        pendingMain = false;
                    } else if (mainImage.getVisibility() == View.GONE && !pendingMain && pendingAdd) {
                        imagePaths.add(uri);
                        addThumbnail(uri, imagePaths.size());
                        pendingAdd = false;
                    } else {
                        imagePaths.add(uri);
                        addThumbnail(uri, imagePaths.size());
                    }
                } else {
                    AppContext.showToast(R.string.img_exist);
                }
            }
        }
    }

    /**
     * num is the new size of imagePaths. While the main image is visible it counts as item 1:
     * thumbnails 2–5 fill row1, and 6–8 fill row2. Without it, 1–4 fill row1 and 5–7 fill row2.
     * Each view is inserted at index 0, so the newest comes first and the add tile stays last.
     * Counts outside these ranges match no branch, so no view is placed.
     */
    private void addThumbnail(String uri, int num) {
        SimpleDraweeView sdv = createThumbnail(uri, num);
        bindThumbnailClick(sdv);

        if (mainImage.getVisibility() != View.GONE) {
            // With the main image visible, the num 1 view from createThumbnail has no image, so it
            // is not added; only the add tile is set up.
            if (num == 1) {
                updateAddButton(num);
            } else if (num == 2) {
                updateAddButton(num);
                row1.addView(sdv, 0);
            } else if (num > 2 && num < 6) {
                // The fifth item fills row1, so the add tile moves to row2 before the thumbnail is
                // inserted.
                if (num == 5) {
                    updateAddButton(num);
                }
                row1.addView(sdv, 0);
            } else if (num > 5 && num < 8) {
                row2.addView(sdv, 0);
            } else if (num == 8) {
                row2.addView(sdv, 0);
                updateAddButton(num);
            }
        } else {
            if (num == 1) {
                row1.addView(sdv, 0);
            } else if (num > 1 && num < 5) {
                if (num == 4) {
                    updateAddButton(num);
                }
                row1.addView(sdv, 0);
            } else if (num > 4 && num < 7) {
                row2.addView(sdv, 0);
            } else if (num == 7) {
                updateAddButton(num);
                row2.addView(sdv, 0);
            }

        }
    }

    /**
     * The tag holds the image path, set in createThumbnail or setMainImage; the row lookup decides
     * which branch removeFromRow takes.
     */
    private void recordSelection(View v) {
        SimpleDraweeView sdv = (SimpleDraweeView) v;
        selectedPath = (String) sdv.getTag();
        if (row1.indexOfChild(v) != -1) {
            selectedIndex = row1.indexOfChild(v);
            inRow1 = true;
        } else if (row2.indexOfChild(v) != -1) {
            selectedIndex = row2.indexOfChild(v);
            inRow1 = false;
        } else {
            selectedIndex = -2;
        }
    }

    private void showThumbnailMenu(View v) {
        recordSelection(v);
        // The sheet is built once and reused. Its listeners read selectedPath and selectedIndex
        // when an item is clicked, so recordSelection must run before each showing.
        if(actionSheet==null)
            actionSheet=DialogHelper.createSelectDialog(this, new int[]{R.string.delete, R.string.scan_img_personal}, new OnTripleActionListener() {
                @Override
                public void onFirstItemClick(View v) {
                    DialogHelper.dismissDialogSafely(CreatePartyAlbumActivity.this,actionSheet);
                    deleteSelected();
                }

                @Override
                public void onSecondItemClick(View v) {
                    DialogHelper.dismissDialogSafely(CreatePartyAlbumActivity.this,actionSheet);
                    String[] uris = new String[1];
                    uris[0] = selectedPath;
                    ActivityNavigator.openImageBrowser(CreatePartyAlbumActivity.this, 1, uris);
                }

                @Override
                public void onCancelClick(View v) {
                    DialogHelper.dismissDialogSafely(CreatePartyAlbumActivity.this,actionSheet);
                }
            });
    }

    private void deleteSelected() {
        if (selectedIndex != -2) {
            removeFromRow();
        } else {
            clearMainImage();
        }
    }

    /**
     * Keeps row1 full by moving row2's first child to the end of row1. For example, with row1
     * [a,b,c,d] and a full row2 [e,f,g], deleting b first appends the tile to row2, and the move
     * then gives row1 [a,c,d,e] and row2 [f,g,tile].
     */
    private void removeFromRow() {
        if (inRow1) {
            row1.removeView(row1.getChildAt(selectedIndex));
            int r2Count = row2.getChildCount();
            if (r2Count > 1) {
                if (r2Count == 3 && row2.getChildAt(2) instanceof SimpleDraweeView) {
                    row2.addView(addTipView, row2.getChildCount());
                }
                movingView = row2.getChildAt(0);
                row2.removeView(row2.getChildAt(0));
                row1.addView(movingView, row1.getChildCount());
            } else if (r2Count > 0) {
                row2.removeView(row2.getChildAt(0));
                row1.addView(addTipView, row1.getChildCount());
            }
            imagePaths.remove(selectedPath);
        } else {
            int r2Count = row2.getChildCount();
            // Three children with an image last means row2 is full and has no tile; after the
            // removal the tile is appended so more images can be added.
            if (r2Count == 3) {
                if (row2.getChildAt(2) instanceof SimpleDraweeView) {
                    row2.removeView(row2.getChildAt(selectedIndex));
                    row2.addView(addTipView, row2.getChildCount());
                } else {
                    row2.removeView(row2.getChildAt(selectedIndex));
                }
            } else if (r2Count > 1) {
                row2.removeView(row2.getChildAt(selectedIndex));
            }
            imagePaths.remove(selectedPath);
        }
    }

    /**
     * Only hides the main image and shows the placeholder again; mainSet stays true, so the next
     * pick from the placeholder goes through the pendingMain branch.
     */
    private void clearMainImage() {
        imagePaths.remove(selectedPath);
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        mainLayoutBig.setBackgroundColor(getResources().getColor(R.color.layout_background));
        mainImage.setVisibility(View.GONE);
        addTip.setVisibility(View.GONE);
    }

    private void showMenuFor(View v) {
        showThumbnailMenu(v);
        // The sheet is built or reused first, then shown over bgLayout.
        DialogHelper.showDialogIfValid(bgLayout,this,actionSheet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 414 is passed on to this screen's caller and this screen
        // closes, so the whole creation flow ends together.
        if (requestCode == 414 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addIcon) {
            pendingAdd = true;
            showPhotoChooser(bgLayout);
        } else if (v == mainImage) {
            showMenuFor(v);
        } else if (v == mainLayout) {
            pendingMain = true;
            showPhotoChooser(bgLayout);
        }
    }

    private void bindThumbnailClick(SimpleDraweeView sdv) {
        sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuFor(v);
            }
        });
    }

    private SimpleDraweeView createThumbnail(String uri, int num) {
       SimpleDraweeView sdv=new SimpleDraweeView(this);
        // For num 1 with the main image visible, the view is returned with no tag, size or image;
        // addThumbnail does not place it in that case.
        if (num != 1) {
            sdv.setTag(uri);
            sdv.setLayoutParams(thumbnailParams());
            RoundingParams params = new RoundingParams();
            params.setCornersRadius(getResources().getDimension(R.dimen.space_8));
            sdv.getHierarchy().setRoundingParams(params);
            ImageUtils.setLocalImage(sdv, uri);
        } else {
            if (mainImage.getVisibility() == View.GONE) {
                sdv.setTag(uri);
                sdv.setLayoutParams(thumbnailParams());
                RoundingParams params = new RoundingParams();
                params.setCornersRadius(getResources().getDimension(R.dimen.space_8));
                sdv.getHierarchy().setRoundingParams(params);
                ImageUtils.setLocalImage(sdv, uri);
            }
        }
        return sdv;
    }

    private void updateAddButton(int num) {
        addBody.setLayoutParams(addButtonParams());
        if (mainImage.getVisibility() != View.GONE) {
            if (num == 1) {
                if (row1.getChildCount() == 0) {
                    row1.addView(addTipView);
                    addTip.setVisibility(View.VISIBLE);
                }
            } else if (num == 2) {
                addTip.setVisibility(View.GONE);
            } else if (num > 2 && num < 6) {
                if (num == 5) {
                    row1.removeView(addTipView);
                    row2.addView(addTipView);
                }
            } else if (num == 8) {
                row2.removeView(addTipView);
            }
        } else {
            if (num == 1) {
                if (row1.getChildCount() == 0) {
                    row1.addView(addTipView);
                }
            } else if (num == 4) {
                row1.removeView(addTipView);
                row2.addView(addTipView);
            } else if (num == 6) {
                row2.addView(addTipView);
            } else if (num == 7) {
                row2.removeView(addTipView);
            }
        }
    }

    private LinearLayout.LayoutParams thumbnailParams() {
        int margin = getResources().getDimensionPixelOffset(R.dimen.space_20);
        // Four tiles share the width left after five margins. For example, 1080 px with a 40 px
        // margin gives (1080 − 200) / 4 = 220. Only the left and top margins are applied.
        int size = (int) (DeviceUtils.getScreenWidth() - margin * 5.0F) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, 0, 0);
        return params;
    }

    private LinearLayout.LayoutParams addButtonParams() {
        int margin = getResources().getDimensionPixelOffset(R.dimen.space_20);
        int size = (int) (DeviceUtils.getScreenWidth() - margin * 5.0F) / 4;
        // Changes the add body's existing params in place; these must already be LinearLayout
        // params from the inflated tile layout, or the cast fails.
        LinearLayout.LayoutParams addBodyParams = (LinearLayout.LayoutParams) addBody.getLayoutParams();
        addBodyParams.height = size;
        addBodyParams.width = size;
        addBodyParams.setMargins(margin, margin, 0, 0);
        return addBodyParams;
    }

    private void setMainImage(String uri) {
        mainImage.setVisibility(View.VISIBLE);
        // The tag lets recordSelection read the main image's path when the sheet is opened on it.
        mainImage.setTag(uri);
        ImageUtils.setLocalImage(mainImage, uri);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logError("************onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logError("************onDestroy");
    }
}
