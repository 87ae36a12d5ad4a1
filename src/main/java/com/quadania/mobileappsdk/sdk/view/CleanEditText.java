/*
 * Text field that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when that icon is tapped. init picks the icon and registers the view as its own
 * focus, text and editor-action listener. onFocusChange records focus in hasFocus, and
 * onTextChanged checks that flag; both route through setClearIconVisible, which sizes the icon on
 * first display. The right compound drawable slot is the shared state: onTouchEvent clears only
 * while that slot is filled.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class CleanEditText extends EditText implements View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {
    private Drawable mClearDrawable;
    private boolean hasFocus;
    private int delImageWidth=0;
    public CleanEditText(Context context) {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        try{
            // Index 2 is the right compound drawable, so an icon set in layout XML is used, and
            // the named resource is looked up only when none is set.
            mClearDrawable = getCompoundDrawables()[2];
            if (mClearDrawable == null) {
                mClearDrawable = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context,"gasdk_base_image_et_delete_nor"));
            }
            setClearIconVisible(false);
            setOnFocusChangeListener(this);

            addTextChangedListener(this);
            setOnEditorActionListener(this);
        }catch (Exception e){
            e.printStackTrace();
            GiantSDKLog.getInstance().e("CleanEditText e : "+e.toString());
        }
    }

    NumberKeyListener keyListener = new NumberKeyListener() {

        /**
         * 返回一个char类型的数组，该数组中的元素为EditText允许出现的字符
         */
        @Override
        protected char[] getAcceptedChars() {
            return getAcceptedString().toCharArray();
        }

        /**
         * 获取EditText的输入类型
         */
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area starts 50 px left of the right padding-plus-icon area and ends at
                // the inner edge of the plain right padding. Example: with width 600, total right
                // padding 80 and right padding 10, a release between x 470 and 590 clears the
                // text.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()-50)
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    this.setText("");
                }
            }
        }

        // The event is still passed on, so normal EditText handling such as focus and cursor
        // placement runs even after clearing.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored so that onTextChanged does not show the icon while the field is unfocused.
        this.hasFocus=hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        // The icon size is fixed once, at half the view height: a 96 px tall field gets a 48 by 48
        // icon. While the height is still 0 before layout, delImageWidth stays 0 and the sizing is
        // retried on the next show.
        if (delImageWidth == 0 && visible) {
            if(getHeight()>0 && mClearDrawable!=null){
                delImageWidth= (int) (getHeight()*0.5);
                mClearDrawable.setBounds(0, 0, delImageWidth, delImageWidth);
            }
        }
        Drawable right = visible ? mClearDrawable : null;
        // Drawables are replaced only when the slot is empty or the icon is being hidden, so
        // keystrokes do not reapply an icon already shown. The left, top and bottom drawables are
        // kept.
        if (getCompoundDrawables()[2] == null || right == null){
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
       }
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (this.hasFocus) {
            // s is the text after the change, so deleting the last character hides the icon and
            // typing the first one shows it.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
    }

    private String getAcceptedString() {

        return "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM_0987654321!@#$%^&*-=+|?.";
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                GiantSDKLog.getInstance().d(" action next");
                break;
            case EditorInfo.IME_ACTION_DONE:
                GiantSDKLog.getInstance().d(" action done");
                break;
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs
        // after logging.
        return false;
    }
}
