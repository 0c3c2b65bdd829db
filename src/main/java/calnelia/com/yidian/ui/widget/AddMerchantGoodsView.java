/*
 * An editable card for one goods entry. It holds an image whose height is derived from the screen
 * width, a name field, an original-price field, and an overlay with replace and delete actions.
 * Edits, focus changes and clicks go to an OnMessageListener along with the stored position, so
 * the owner should call setPosition and set the listener for callbacks to carry the right index.
 * Price edits pass through validateAmount, which may rewrite the field. ignoreTextChange is raised
 * around those rewrites so the watcher does not validate the rewritten text again.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.RecommendFillInfo;
import calnelia.com.yidian.listener.OnMessageListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.ImageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddMerchantGoodsView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private Context context;
    private LinearLayout bodyLayout;
    private SimpleDraweeView goodsImage;
    private EditText nameEdit;
    private EditText originalPriceEdit;
    private RelativeLayout topLayout;
    private LinearLayout bottomLayout;
    private TextView moreBtn;
    private TextView replaceBtn;
    private TextView deleteBtn;
    private LinearLayout selectorLayout;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private String imgUrl;
    private int position;
    /**
     * This is filled at the end of initView from AppContext, and setGoodsImg uses it to size the
     * image.
     */
    private int screenWidth = 0;

    /**
     * This is true only while validateAmount writes the price field itself, so the
     * afterTextChanged call that follows skips validation.
     */
    private boolean ignoreTextChange = false;//是否忽略文字改变

    private OnMessageListener listener;

    public AddMerchantGoodsView(Context context) {
        this(context, null);
    }

    public AddMerchantGoodsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddMerchantGoodsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_add_merchant_goods_view, this);
        bodyLayout = (LinearLayout) findViewById(R.id.add_merchant_goods_body);
        goodsImage = (SimpleDraweeView) findViewById(R.id.add_merchant_goods_img);
        nameEdit = (EditText) findViewById(R.id.add_merchant_goods_name);
        originalPriceEdit = (EditText) findViewById(R.id.add_merchant_goods_original);
        topLayout = (RelativeLayout) findViewById(R.id.add_merchant_goods_top);
        bottomLayout = (LinearLayout) findViewById(R.id.add_merchant_goods_bottom);
        moreBtn = (TextView) findViewById(R.id.add_merchant_goods_more);
        replaceBtn = (TextView) findViewById(R.id.add_merchant_goods_replace);
        deleteBtn = (TextView) findViewById(R.id.add_merchant_goods_delete);
        selectorLayout = (LinearLayout) findViewById(R.id.add_merchant_goods_selector);
        leftLayout = (LinearLayout) findViewById(R.id.add_merchant_goods_left);
        rightLayout = (LinearLayout) findViewById(R.id.add_merchant_goods_right);

        moreBtn.setOnClickListener(this);
        replaceBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        nameEdit.setOnFocusChangeListener(this);
        originalPriceEdit.setOnFocusChangeListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // No flag guards this watcher, so text set through setGoodsName or setData is
                // reported as a name change too.
                if (listener != null) {
                    listener.onGoodsNameChanged(position, String.valueOf(editable));
                }
            }
        });
        originalPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String price = s.toString();
                // Text set through setGoodsOriginal, including from setData, is also validated
                // here and can produce toasts or price callbacks.
                if (!ignoreTextChange) {
                    validateAmount(price);
                }
            }
        });
        screenWidth = (int)AppContext.getInstance().getScreenWidth();
    }

    public void setGoodsImg(String imgUrl) {
        this.imgUrl = imgUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            // The integer arithmetic runs before the Float conversion. Example: screenWidth 1080
            // gives (1080 - 32) * 9 / 16 = 9432 / 16 = 589 in integer division. An empty or null
            // URL is still stored in imgUrl but leaves the size and image unchanged.
            int height = Float.valueOf((screenWidth - 32) * 9 / 16).intValue();
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            goodsImage.setLayoutParams(params);
            // The same params object is given to the image and the selector overlay, so both get
            // the same width and height.
            selectorLayout.setLayoutParams(params);
            ImageUtils.setLocalImage(goodsImage, imgUrl);
        }
    }

    /**
     * A null info does nothing. Only the last index gets the bottom margin. For example, with
     * fillCount 3, only i == 2 gets space_24 below the body. This method does not set the
     * position; setPosition does that separately.
     */
    public void setData(RecommendFillInfo info, int i, int fillCount) {
        if (info != null) {
            setGoodsImg(info.getImgUrl());
            setGoodsName(info.getGoodsName() != null ? info.getGoodsName() : "");
            setGoodsOriginal(!TextUtils.isEmpty(info.getOriginalPrice()) ? info.getOriginalPrice() : "");
            if (i == fillCount - 1) {
                // The cast requires the body's layout params to be LinearLayout.LayoutParams.
                LinearLayout.LayoutParams params = (LayoutParams) bodyLayout.getLayoutParams();
                params.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.space_24));
                bodyLayout.setLayoutParams(params);
            }
        }
    }

    public void setGoodsName(String goodsName) {
        nameEdit.setText(goodsName);
    }

    public void setGoodsOriginal(String original) {
        originalPriceEdit.setText(original);
    }

    /**
     * This returns the last value passed to setGoodsImg, even when that value was empty.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Showing the selector darkens it with black54 and hides the more button; hideSelector
     * reverses both changes.
     */
    private void showSelector() {
        selectorLayout.setVisibility(VISIBLE);
        selectorLayout.setBackgroundColor(getResources().getColor(R.color.black54));
        moreBtn.setVisibility(GONE);
    }

    private void hideSelector() {
        selectorLayout.setVisibility(GONE);
        selectorLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        moreBtn.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // After the overlay is shown or hidden, focus moves to the name field, and onFocusChange
        // reports that to the listener.
        if (v == moreBtn) {
            showSelector();
            nameEdit.requestFocus();
        } else if (v == replaceBtn) {
            notifyReplace(this);
        } else if (v == deleteBtn) {
            notifyDelete(this);
        } else if (v == leftLayout || v == rightLayout) {
            hideSelector();
            nameEdit.requestFocus();
        }
    }

    /**
     * 替换
     */
    public void notifyReplace(View view) {
        if (listener != null) {
            listener.onReplaceClick(view, position);
        }
    }

    /**
     * 删除
     */
    public void notifyDelete(View view) {
        if (listener != null) {
            listener.onDeleteClick(view, position);
        }
    }

    /**
     * The position stored by setPosition is sent with every replace, delete, name and price
     * callback.
     */
    public void setOnAddMerchantGoodsViewListener(OnMessageListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both edit fields share this handler, so the listener uses v to tell the name field from
        // the price field.
        if (this.listener != null) {
            listener.onEditFocusChanged(v, hasFocus);
        }
    }

    /**
     * A leading "." clears the field with a toast. More than two decimals are cut to two. Without
     * a dot, the first character must be 1-9. Every other input is passed to
     * onOriginalPriceChanged unchanged. A trailing "." is left alone and not reported.
     */
    private void validateAmount(String s) {
        if (s.contains(".")) {
            // s is known to contain ".", so it is not empty and substring(0, 1) is in range. The
            // clearing setText runs under the flag so the toast is not shown again, and no price
            // is reported.
            if (s.substring(0, 1).equals(".")) {
                AppContext.showToast(getResources().getString(R.string.input_money_dot_tip));
                ignoreTextChange = true;
                originalPriceEdit.setText("");
                ignoreTextChange = false;
            } else if (s.charAt(s.length() - 1) != '.' && s.split("\\.").length > 1) {
                String[] parts = s.split("\\.");
                if (parts[1].length() > 2) {
                    StringBuffer sb = new StringBuffer(parts[0]).append(".").append(
                            parts[1].substring(0, 2));
                    ignoreTextChange = true;
                    originalPriceEdit.setText(sb.toString());
                    // The cursor lands at the end. Example:
                    // "12.345" becomes "12.34", and the selection is at 5.
                    originalPriceEdit.setSelection(sb.length());
                    if (listener != null) {
                        // The truncated text is reported, and the flag is still raised at
                        // this point.
                        listener.onOriginalPriceChanged(position, sb.toString());
                    }
                    ignoreTextChange = false;
                } else {
                    if (listener != null) {
                        listener.onOriginalPriceChanged(position, s);
                    }
                }
            }
        } else if (s.length() > 1) {
            // The pattern is tested against the first character only, so m.matches() is true
            // exactly when that character is 1-9.
            Pattern p = Pattern.compile("[" + "1-9" + "]*");
            Matcher m = p.matcher(s.substring(0, 1));
            // Example: "00" shows a toast and clears the field. "05" takes the next branch, and
            // the field becomes "5" with the cursor at 1. "12" is reported as is.
            if (!m.matches() && s.substring(1, 2).equals("0")) {
                AppContext.showToast(getResources().getString(R.string.input_money_z_tip));
                ignoreTextChange = true;
                originalPriceEdit.setText("");
                ignoreTextChange = false;
            } else if (!m.matches() && !s.substring(1, 2).equals("0")) {
                ignoreTextChange = true;
                originalPriceEdit.setText(s.substring(1));
                // s.length() - 1 is the length of the shortened text, which places the cursor at
                // its end.
                originalPriceEdit.setSelection(s.length() - 1);
                ignoreTextChange = false;
                if (listener != null) {
                    listener.onOriginalPriceChanged(position, s.substring(1));
                }
            } else if (listener != null) {
                listener.onOriginalPriceChanged(position, s);
            }
        } else {
            // This branch covers an s of length 0 or 1. An empty field is set to "" again under
            // the flag and nothing is reported. A single character such as "0" or "7" is reported.
            if (TextUtils.isEmpty(originalPriceEdit.getText().toString())) {
                ignoreTextChange = true;
                originalPriceEdit.setText("");
                ignoreTextChange = false;
            } else if (listener != null) {
                listener.onOriginalPriceChanged(position, s);
            }
        }
    }
}
