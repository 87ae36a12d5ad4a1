/*
 * Shows a clear button in the right compound slot only while the field is focused and non-empty.
 * Focus changes and text edits both go through setClearIconVisible, which sizes the drawable once
 * to half the view height and attaches or detaches it. Key input is filtered by a
 * NumberKeyListener. Editor actions are logged and left for default handling.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * An EditText with a clear icon on the right that empties the field when tapped. Typed input is
 * limited to the characters in getAcceptedString().
 */
public class CleanEditText extends EditText implements View.OnFocusChangeListener,
        TextWatcher, TextView.OnEditorActionListener
{
    /**
     * Right-slot drawable captured at construction and kept here so it can be re-attached after
     * setClearIconVisible removes it from the view.
     */
    private Drawable mClearDrawable;
    private Context mContext;
    /**
     * Latest focus state, read by onTextChanged so the icon is only toggled while the field is
     * focused.
     */
    private boolean hasFocus;
    /**
     * Icon edge length in pixels; 0 means not yet sized, so sizing happens at most once, on the
     * first visible request after layout.
     */
    private int delImageWidth = 0;

    public CleanEditText(Context context)
    {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        // Field initializers run before this body, so keyListener is already assigned when init
        // installs it.
        init(context);
    }

    private void init(Context context)
    {
        try
        {
            // getCompoundDrawables() returns left, top, right, bottom; index 2 is the right
            // drawable from the layout, and if it is absent the clear feature does nothing.
            mClearDrawable = getCompoundDrawables()[2];
            if (mClearDrawable == null)
            {
                GiantSDKLog.getInstance().d("GiantActive",
                        "CleanEditText:init--mClearDrawable is null");
            }
            setClearIconVisible(false);
            setOnFocusChangeListener(this);
            addTextChangedListener(this);
            // Only the characters returned by getAcceptedString() can be typed; other key input is
            // ignored.
            setKeyListener(keyListener);
            setOnEditorActionListener(this);
        }
        catch (Exception e)
        {
            GiantSDKLog.getInstance().d("GiantActive",
                    "CleanEditText:init--Exception:" + e.getMessage());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        GiantSDKLog.getInstance().d("GiantActive",
                "CleanEditText:onTouchEvent-- action is:" + event.getAction());
        // Clearing happens on release, and the event still goes to super so normal cursor and
        // focus handling runs.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (getCompoundDrawables()[2] != null)
            {
                // Touch released over the clear icon area on the right
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight() - 50)
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                // The hit zone runs from 50 px left of the right drawable area to the inner edge
                // of the right padding; e.g. width 400, total right padding 60, right padding 10
                // gives 290 < x < 390.
                if (touchable)
                {
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        GiantSDKLog.getInstance().d("GiantActive",
                "CleanEditText:onFocusChange-- hasFocus is:" + hasFocus);
        this.hasFocus = hasFocus;
        if (hasFocus)
        {
            // Regaining focus shows the icon only when there is text to clear.
            setClearIconVisible(getText().length() > 0);
        }
        else
        {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible)
    {
        // setCompoundDrawables uses the drawable's own bounds, and getHeight() is 0 before layout,
        // so sizing waits for a visible request with a real height; e.g. a 96 px tall field gets a
        // 48 x 48 icon.
        if (delImageWidth == 0)
        {
            if (visible && getHeight() > 0)
            {
                if (mClearDrawable != null)
                {
                    delImageWidth = (int) (getHeight() * 0.5);
                    mClearDrawable.setBounds(0, 0, delImageWidth, delImageWidth);
                }
            }

        }

        Drawable right = visible ? mClearDrawable : null;
        // Icon already shown and should stay shown
        if (getCompoundDrawables()[2] != null && right != null)
        {
            return;
        }
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after)
    {
        // Without focus the icon stays hidden, even when text is set programmatically.
        if (this.hasFocus)
        {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    };

    @Override
    public void afterTextChanged(Editable s)
    {
        String content = this.getText().toString();
        GiantSDKLog.getInstance().d("xx content = " + content);

    };

    NumberKeyListener keyListener = new NumberKeyListener()
    {
        @Override
        public int getInputType()
        {
            // Reports a plain-text input type so a text keyboard is offered, while the characters
            // that get through still come from getAcceptedChars().
            return InputType.TYPE_CLASS_TEXT;
        }

        @Override
        protected char[] getAcceptedChars()
        {
            return getAcceptedString().toCharArray();
        }
    };

    private String getAcceptedString()
    {
        // Letters, digits, underscore and the listed symbols; spaces and all other characters are
        // rejected.
        return "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM_0987654321!@#$%^&*-=+|?.";
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_DONE:
                GiantSDKLog.getInstance().d(" action done");
                break;
            case EditorInfo.IME_ACTION_NEXT:
                GiantSDKLog.getInstance().d(" action next");
                break;
        }

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

}
