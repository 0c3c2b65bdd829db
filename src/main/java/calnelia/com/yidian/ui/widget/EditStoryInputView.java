/*
 * Implements a scrolling story editor whose content is a vertical column of text fields and
 * picture items. Enter splits the focused field at the cursor into a new field, backspace at the
 * start of a field merges it into the field above, and insertImages adds picture-and-field pairs
 * at the insertion slot. cursorIndex is that shared slot: key presses, focus checks and inserts
 * all update it, and it normally points just past the field being edited. Keyboard visibility is
 * inferred from large layout height changes and decides whether touches show or hide the soft
 * keyboard.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewTextActionListener;
import calnelia.com.yidian.ui.AppContext;

import java.util.ArrayList;

public class EditStoryInputView extends ScrollView {
    private Context context;
    private LinearLayout rootLayout;
    private EditText firstEditText;
    private OnViewTextActionListener imgClickListener;
    /**
     * A quarter of the screen height; a layout height change larger than this is taken as the soft
     * keyboard opening or closing.
     */
    private float keyboardThreshold;

    /**
     * Child index in rootLayout where the next inserted view goes, normally one past the field
     * being edited; starts at 1.
     */
    private int cursorIndex = 1; //光标索引
    private float touchDownY;
    private boolean keyboardVisible = false;

    public EditStoryInputView(Context context) {
        this(context, null);
    }

    public EditStoryInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditStoryInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.wg_edit_story_input_lay, this);
        rootLayout = (LinearLayout) findViewById(R.id.edit_story_input_root);
        firstEditText = (EditText) findViewById(R.id.edit_story_input_first_edit);
        setEditTextStyle(firstEditText);

        keyboardThreshold = AppContext.getInstance().getScreenHeight() / 4f;

        ((View)rootLayout.getParent()).addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero bottoms are skipped so that a first layout pass is not read as a keyboard
                // event. With a 1920 px screen the threshold is 480, so a bottom dropping from
                // 1800 to 1000 marks the keyboard as shown.
                if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
                    keyboardVisible = true;
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
                    keyboardVisible = false;
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging more than 50 px vertically hides the keyboard, and the event still goes to
            // super so the scroll proceeds.
            if (Math.abs(event.getY() - touchDownY) > 50) {
                hideKeyboard();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A near-stationary tap below the top of the last child opens the keyboard. scrollY is
            // added to turn the touch position into the scrolled content's coordinates.
            if (Math.abs(event.getY() - touchDownY) < 3) {
                if (event.getY() + getScrollY() > rootLayout.getChildAt(rootLayout.getChildCount() - 1).getY()) {
                    showKeyboard();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Walks back from the last child to the nearest EditText, focuses it and puts the cursor at
     * its end, so showKeyboard types into the bottom field.
     */
    public EditText getNearestText() {
        int idx = rootLayout.getChildCount() - 1;
        while (!(rootLayout.getChildAt(idx) instanceof EditText)) {
            idx--;
        }
        EditText editText = (EditText) rootLayout.getChildAt(idx);
        editText.requestFocus();
        editText.setSelection(editText.length());
        return editText;
    }

    public void setEditTextStyle(final EditText editText) {
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setPadding(getResources().getDimensionPixelOffset(R.dimen.space_14),
                getResources().getDimensionPixelOffset(R.dimen.space_12),
                getResources().getDimensionPixelOffset(R.dimen.space_12),
                getResources().getDimensionPixelOffset(R.dimen.space_12));
        editText.setTextColor(ContextCompat.getColor(context, R.color.black));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_24px));
        editText.setSingleLine(false);
        editText.setBackgroundDrawable(null);

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Every key-down records the slot just after this field, so onEnterPressed and
                    // onBackspacePressed work from the field that received the key.
                    cursorIndex = ((ViewGroup)editText.getParent()).indexOfChild(view) + 1;
                }
                // Backspace merges only when the field is empty or the cursor is at position 0;
                // result stays false, so the key still gets its default handling.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        (editText.getText() == null || editText.getText().length() == 0 || editText.getSelectionStart() == 0)) {
                    onBackspacePressed(editText);
                } else if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    onEnterPressed(editText);
                    result = true;
                }
                return result;
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    scrollToEditText(editText);
                }
            }
        });
    }

    public void scrollToEditText(EditText edt) {
        float selection = edt.getSelectionStart();
        float len = edt.length();
        float top = edt.getTop();
        // Scrolls so the cursor's proportional height within the field lands a fixed offset below
        // the top: half the parent height minus 80 with the keyboard up, a third without. A zero
        // selection or length counts as 1. For example, selection 50 of 100, height 400, top 1000,
        // scrollY 600, parent 1200 and keyboard down give 0.5*400 + 1000 - 600 - 400 = 200 px
        // down.
        float y = ((selection > 0 ? selection : 1) / (len > 0 ? len : 1)) * edt.getHeight() + top - getScrollY() - (keyboardVisible ? (((View)rootLayout.getParent()).getHeight() / 2 - 80) : ((View) rootLayout.getParent()).getHeight() / 3);
        smoothScrollBy(0, (int)y);
    }

    public void onEnterPressed(EditText editText) {
        // Splits at the current slot and then advances it, so the slot points past the new field
        // for the next insert.
        splitEditText(cursorIndex++, editText);
    }

    public void onBackspacePressed(EditText editText) {
        int index = ((ViewGroup)editText.getParent()).indexOfChild(editText);
        // No merge happens for the first child or when a picture item sits directly above.
        if (index != 0 && !(rootLayout.getChildAt(index - 1) instanceof EditStoryImgItem)) {
            String content = editText.getText().toString();
            rootLayout.removeView(editText);
            cursorIndex--;
            // The key-down left cursorIndex at index + 1, so after the decrement cursorIndex - 1
            // is the child above. For example, a field at 3 gives slot 4, then 3, and its text is
            // appended to child 2.
            if (rootLayout.getChildAt(cursorIndex - 1) instanceof EditText) {
                EditText edt = (EditText) rootLayout.getChildAt(cursorIndex - 1);
                int selectForm = edt.length();
                edt.append(content);
                edt.setSelection(selectForm);
                edt.requestFocus();
            }
        }
    }

    public void insertImages(ArrayList<String> list) {
        hideKeyboard();

        for (int index = 0; index < rootLayout.getChildCount(); index++) {
            if (rootLayout.getChildAt(index).hasFocus() && rootLayout.getChildAt(index) instanceof EditText) {
                cursorIndex = index + 1;
                break;
            }
        }

        // Each new image-and-field pair goes after the previous one, starting at cursorIndex, so
        // the list keeps its order. Null paths are skipped.
        int insertIndex = cursorIndex;
        for (String path : list) {
            if (path != null) {
                addImageItem(path, insertIndex);
                insertIndex += 2;
            }
        }

        // Only the first picture item in the column shows the cover tip; every later one has it
        // hidden.
        boolean hasShowCover = false;
        for (int index = 0; index < rootLayout.getChildCount(); index++) {
            if (rootLayout.getChildAt(index) instanceof EditStoryImgItem) {
                if (hasShowCover) {
                    ((EditStoryImgItem)rootLayout.getChildAt(index)).setShowCoverTip(false);
                } else {
                    ((EditStoryImgItem)rootLayout.getChildAt(index)).setShowCoverTip(true);
                    hasShowCover = true;
                }
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollBy(0, 150);
            }
        }, 500);
    }

    public void hideKeyboard() {
        if (keyboardVisible) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(firstEditText.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        if (!keyboardVisible) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(getNearestText(), InputMethodManager.SHOW_FORCED);
        }
    }

    public void splitEditText(int index, EditText formerEditText) {
        int selection = formerEditText.getSelectionStart();
        // Text from the cursor to the end moves into the new field and is deleted from the old
        // one. For example, "abc|de" leaves "abc" and creates "de" with the cursor at its start.
        String cp = formerEditText.getText().subSequence(selection, formerEditText.length()).toString();
        formerEditText.getText().delete(selection, formerEditText.length());

        EditText newEdit = new EditText(context);
        setEditTextStyle(newEdit);
        newEdit.setText(cp);
        rootLayout.addView(newEdit, index);
        newEdit.requestFocus();
        newEdit.setSelection(0);
    }

    public void addImageItem(String filePath, int index) {
        EditStoryImgItem imgItem = new EditStoryImgItem(context);
        // Each call adds two children, the picture at index and an empty field at index + 1, which
        // is why insertImages steps by 2; the picture gets the listener set at this moment.
        rootLayout.addView(imgItem, index);
        imgItem.setImg(filePath);
        imgItem.setOnEditStoryImgClickListener(imgClickListener);
        EditText newEditText = new EditText(context);
        setEditTextStyle(newEditText);
        rootLayout.addView(newEditText, index + 1);
    }

    public void removeImageItem(View view) {
        int index = ((ViewGroup)view.getParent()).indexOfChild(view);
        // The field after the picture is removed only when it is empty, so typed text survives the
        // picture's removal.
        if (rootLayout.getChildAt(index + 1) instanceof EditText &&
                ((EditText) rootLayout.getChildAt(index + 1)).length() == 0) {
            rootLayout.removeView(rootLayout.getChildAt(index + 1));
        }
        rootLayout.removeView(view);

        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (rootLayout.getChildAt(i) instanceof EditStoryImgItem) {
                ((EditStoryImgItem)rootLayout.getChildAt(i)).setShowCoverTip(true);
                break;
            }
        }
    }

    @Override
    public LinearLayout getRootView() {
        return this.rootLayout;
    }

    public void setOnEditStoryImgClickListener(OnViewTextActionListener listener) {
        this.imgClickListener = listener;
    }
}
