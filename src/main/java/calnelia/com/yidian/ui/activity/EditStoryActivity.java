/*
 * Lets the user build a story from text fields and picked images held in an EditStoryInputView,
 * then passes the content to the story detail page. initListeners wires the action bar, the image
 * item callbacks and the image-picker button. Picked images arrive through onImagesSelected, which
 * turns each Uri into a file path and appends the paths to the input view. The order of the input
 * view's children is the story order, because the subtitle click reads them front to back and tags
 * each entry as a picture or as text.
 */
package calnelia.com.yidian.ui.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.listener.OnViewTextActionListener;
import calnelia.com.yidian.ui.widget.EditStoryImgItem;
import calnelia.com.yidian.ui.widget.EditStoryInputView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;

import java.util.ArrayList;

/**
 * Story editor screen: text fields and picked images are stacked in one layout, and the action
 * bar's subtitle click sends them on to the story detail page.
 */
public class EditStoryActivity extends BaseActivity {


    private NewActionBar actionBar;
    private EditStoryInputView storyInput;
    private ImageView chooseImage;
    private RelativeLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_story;
    }

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.edit_story_new_actionbar);
        storyInput = (EditStoryInputView) findViewById(R.id.edit_story_content_layout);
        chooseImage = (ImageView) findViewById(R.id.edit_story_chose_img);
        rootLayout = (RelativeLayout) findViewById(R.id.edit_story_root_view);
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
            }

            @Override
            public void onCenterImgClick(View v) {
            }

            @Override
            public void onRightBtnClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onSubTitleClick(View v) {
                ArrayList<String> stringList = new ArrayList<>();
                LinearLayout linearLayout = storyInput.getRootView();
                // 依次取出
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    if (linearLayout.getChildAt(i) instanceof EditStoryImgItem) {
                        stringList.add("PIC" + ((EditStoryImgItem) linearLayout.getChildAt(i)).getImgPath());
                    }
                    if (linearLayout.getChildAt(i) instanceof EditText) {
                        stringList.add("TEXT" + ((EditText) linearLayout.getChildAt(i)).getText().toString());
                    }
                }
                // The detail page opens only when at least one image item or EditText was found.
                // An empty EditText still counts and adds a bare "TEXT" entry.
                if (stringList.size() > 0) {
                    ActivityNavigator.openStoryDetail(EditStoryActivity.this, stringList);
                }
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });

        initSwipeBack();
        // The picker button is handled by this activity's onClick, which compares the clicked view
        // against chooseImage.
        chooseImage.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    /**
     * Despite its name, this only installs the image item callbacks on the input view. Removing an
     * image asks for confirmation first, and tapping an image opens the image browser on that one
     * path.
     */
    public void initSwipeBack() {
        storyInput.setOnEditStoryImgClickListener(new OnViewTextActionListener() {
            @Override
            public void onCancelClick(final View view) {
                DialogHelper.createHtmlConfirmBuilder(EditStoryActivity.this, getString(R.string.confirm_delete_img_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal runs only from the dialog's confirm listener. The captured view
                        // tells removeImageItem which image item to drop.
                        storyInput.removeImageItem(view);
                    }
                }).show();
            }

            @Override
            public void onPictureClick(View view, String img) {
                // The browser gets a one-element array holding only the tapped image's path.
                ActivityNavigator.openImageBrowser(EditStoryActivity.this, 1, new String[]{img});
            }
        });
    }

    @Override
    public void onImagesSelected(Uri[] uris) {
        // A null or empty selection returns early, so insertImages is never called with an empty
        // list.
        if (uris == null || uris.length == 0) {
            return;
        }
        ArrayList<String> filePathList = new ArrayList<>();
        for (int i = 0; i < uris.length; i++) {
            // Paths keep the order of the Uri array, so images are inserted in the order they were
            // returned.
            filePathList.add(ImageUtils.getFilePathFromUri(this, uris[i]));
        }
        storyInput.insertImages(filePathList);
    }

    @Override
    public void onClick(View view) {
        // Only the image button is handled. rootLayout is passed to the base chooser as the view
        // to show it against.
        if (view == chooseImage) {
            showPhotoChooser(rootLayout, true);
        }
    }
}
