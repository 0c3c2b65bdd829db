/*
 * Provides a scrolling story editor that keeps text fields and image items as children of one
 * vertical LinearLayout inflated into itself. Key listeners on each field split the field at the
 * cursor on Enter and remove an empty field on Delete, and they record in insertIndex the child
 * position just after the field in use. setImages and addImage insert image-plus-empty-field pairs
 * at that position, and removeImage takes them out again. A layout listener guesses whether the
 * soft keyboard is open, and a vertical drag hides it.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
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

/**
 * 编辑文字和图片的视图
 */
public class Edit_Story_Input_View extends ScrollView{
    private EditText firstEdit;
    private LinearLayout ll_root;
    private Context context;
    //图片被点击的监听器
    private OnViewTextActionListener imgClickListener;

    /**
     * Child index in ll_root where the next split or image goes. It is rewritten on every key-down
     * and on setImages, so it is only meaningful just after one of those.
     */
    private int insertIndex=1;
    private float touchY;
    /**
     * Set by the layout listener: true after the root shrinks by more than mIsOpenFlag, false
     * after it grows by that much.
     */
    private boolean isShow=false;
    /**
     * Height change threshold in pixels, set to a quarter of the screen height in initView.
     */
    private float mIsOpenFlag;


    public Edit_Story_Input_View(Context context){
        this(context,null);
    }

    public Edit_Story_Input_View(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * The shorter constructors chain here, so context is stored before initView uses it to inflate
     * the layout.
     */
    public Edit_Story_Input_View(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.context=context;
        initView();
    }

    public void initView() {
        LayoutInflater.from(Edit_Story_Input_View.this.context).inflate(R.layout.wg_edit_story_input_lay,this);

        ll_root=(LinearLayout)findViewById(R.id.edit_story_input_root);

        firstEdit=(EditText)findViewById(R.id.edit_story_input_first_edit);
        setEditTextStyle(firstEdit);

        //根布局点击获取焦点后将光标置于文字最后
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back from the last child to the last EditText, skipping trailing image
                // items, so a tap on empty space focuses the final text field.
                int lastInt=ll_root.getChildCount()-1;
                while (!(ll_root.getChildAt(lastInt) instanceof EditText)){
                    --lastInt;
                }
                EditText lastChild=(EditText)ll_root.getChildAt(lastInt);

                lastChild.requestFocus();
                lastChild.setSelection(lastChild.length());
            }
        });

        mIsOpenFlag=AppContext.getInstance().getScreenHeight()/4.0F;//布局高度变化超过此值时判断为键盘打开或关闭
        ll_root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero bottoms are ignored, which skips the first layout pass. For example, with a
                // 1920 px screen the threshold is 480. If bottom drops from 1800 to 1000, that is
                // a shrink of 800, which is over 480, so the keyboard is taken as shown.
                if ((oldBottom != 0) && (bottom != 0) && (oldBottom - bottom > mIsOpenFlag)){
                    isShow=true;
                }else if((oldBottom != 0) && (bottom != 0) && (bottom - oldBottom > mIsOpenFlag)){
                    isShow=false;
                }

            }

        });


    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only a drag of more than 50 pixels between down and up hides the keyboard, so plain
            // taps keep it open.
            if (Math.abs(ev.getY() - touchY) > 50) {
                hideKeyboard();
            }
        }

        return super.onTouchEvent(ev);

    }

    /**
     * 设置Editext的样式
     */
    public void setEditTextStyle(final EditText editText) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(lp);
        editText.setPadding(getResources().getDimensionPixelOffset(R.dimen.space_14), getResources().getDimensionPixelOffset(R.dimen.space_12),
                getResources().getDimensionPixelOffset(R.dimen.space_12), getResources().getDimensionPixelOffset(R.dimen.space_12));
        editText.setTextColor(ContextCompat.getColor(context,R.color.black));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_24px));
        editText.setSingleLine(false);
        editText.setBackgroundDrawable(null);
        
        // Every field, including ones created later by splitting or by images, gets this same
        // listener through setEditTextStyle.
        editText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A field at child 2 sets insertIndex to 3, the slot right after it.
                    insertIndex=1+((ViewGroup)editText.getParent()).indexOfChild(v);
                }

                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN) {
                    // Only an already empty field is removed. Returning false lets the normal
                    // delete run on non-empty text.
                    if(editText.getText()==null|| editText.getText().length()==0 ){
                        handleBackspace(editText);
                        return false;
                    }
                    return false;
                }else if(keyCode== KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN) {
                    handleEnterKey(editText);
                    // Returning true consumes Enter, so no newline is typed into the field; the
                    // split replaces it.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 回车时在插入位置拆分EditText
     * 手动维护插入的index
     */
    public void handleEnterKey(EditText editText) {
        // Post-increment, so the split goes at the recorded slot and insertIndex then points one
        // past the new field.
        splitEditText(insertIndex++,editText);
    }

    public void handleBackspace(EditText editText) {
        int currentIndex=((ViewGroup)editText.getParent()).indexOfChild(editText);
        // The first child is never removed. A field directly after an image is also kept, so every
        // image keeps a text field after it.
        if(currentIndex!=0  ) {
            if(!(ll_root.getChildAt(currentIndex-1) instanceof EditStoryImgItem)) {
                ll_root.removeView(editText);
                //删除了一个EditText 控件 insertIndex--
                insertIndex--;
                //退格后焦点执行之前一个EditText的末尾
                if (ll_root.getChildAt(currentIndex-1) instanceof EditText){
                    EditText previousEdit=(EditText)ll_root.getChildAt(currentIndex-1);
                    previousEdit.requestFocus();
                    previousEdit.setSelection(previousEdit.length());
                }
                
            }
        }
    }

    /**
     * Inserts each image at the slot after the focused field. If no field has focus, the last
     * value of insertIndex is used.
     */
    public void setImages(ArrayList<String> imgs){
        hideKeyboard();
        //获取需要插入的index
        for (int i = 0; i < ll_root.getChildCount(); i++) {
            if (ll_root.getChildAt(i).hasFocus()&& ll_root.getChildAt(i) instanceof EditText){
                insertIndex=i+1;
                break;
            }
        }
        // Each new image-and-field pair goes after the previous one, starting at insertIndex, so
        // the pairs keep their order. Null paths are skipped.
        int index=insertIndex;
        for(String img:imgs){
            if (img!=null){
                addImage(img,index);
                index+=2;
            }
        }

        // The first image in child order is shown with the cover tip, and every later one has the
        // tip turned off.
        boolean isFirst=false;
        for (int i = 0; i < ll_root.getChildCount(); i++) {
            if (ll_root.getChildAt(i) instanceof EditStoryImgItem){
                if (isFirst){
                    ((EditStoryImgItem)ll_root.getChildAt(i)).setShowCoverTip(false);
                }else {
                    ((EditStoryImgItem)ll_root.getChildAt(i)).setShowCoverTip(true);
                    isFirst=true;
                }
            }
        }
    }

    public void hideKeyboard(){
        //隐藏键盘的操作
        InputMethodManager inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            // The token comes from firstEdit because all fields share the same window.
            inputMethodManager.hideSoftInputFromWindow(firstEdit.getWindowToken(), 0);
        }

    }

    /**
     * Moves the text from the cursor to the end into a new field at index. For example, "hello"
     * with the cursor at 2 keeps "he", and the new field gets "llo" with its cursor at 0.
     */
    public void splitEditText(int index,EditText edit){
        //获取光标的位置
        int cursorIndex=edit.getSelectionStart();
        //截取字符串信息
        String contentString=edit.getText().subSequence(cursorIndex,edit.length()).toString();
        //删除EditText被拆开的那部分字符串信息
        edit.getText().delete(cursorIndex,edit.length());
        //新建一个空的EditText
        EditText newEdit=new EditText(context);
        //将新EditText按原编辑格式进行设置
        setEditTextStyle(newEdit);
        //把拆开的字符信息append到newEdit
        newEdit.setText(contentString);
        ll_root.addView(newEdit,index);
        //newEdit获取焦点并将光标设置到开头
        newEdit.requestFocus();
        newEdit.setSelection(0);
    }


    /**
     * Each image is followed by an empty field at index+1, so the user can type below it. An item
     * gets the listener held at the moment it is added, so a listener set later does not reach
     * items already added.
     */
    public void addImage(String path,int index){
        //先添加图片控件
        EditStoryImgItem imgLay=new EditStoryImgItem(context);
        ll_root.addView(imgLay,index);
        //设置图片的信息
        imgLay.setImg(path);
        //设置图片按钮的监听器
        imgLay.setOnEditStoryImgClickListener(imgClickListener);
        //再插入一个editText 编辑的位置
        EditText newEdit=new EditText(context);
        setEditTextStyle(newEdit);
        ll_root.addView(newEdit,index+1);

    }

    public void removeImage(View v){
        // The index is taken from v's own parent but then used on ll_root, so v is expected to be
        // a direct child of ll_root.
        final int currentIndex=((ViewGroup)v.getParent()).indexOfChild(v);
       

        // The field after the image is dropped only when it is empty, so any text the user typed
        // there is kept.
        if (ll_root.getChildAt(currentIndex+1) instanceof EditText
                && ((EditText)ll_root.getChildAt(currentIndex+1)).length()==0 ) {
            ll_root.removeView(ll_root.getChildAt(currentIndex+1));
        }
        ll_root.removeView(v);
        // After a removal, the cover tip is turned on for the first remaining image.
        for (int i = 0; i < ll_root.getChildCount(); i++) {
            if (ll_root.getChildAt(i) instanceof EditStoryImgItem){
                ((EditStoryImgItem)ll_root.getChildAt(i)).setShowCoverTip(true);
                break;
            }
        }

    }
    
    /**
     * Overrides View.getRootView to return the inner LinearLayout instead of the top of the view
     * hierarchy.
     */
    @Override
    public LinearLayout getRootView(){
        return ll_root;
    }

    public void setOnEditStoryImgClickListener(OnViewTextActionListener listener){
        imgClickListener=listener;
    }
}
