/*
 * Builds in code a dialog with a centred message, a thin divider and one confirm button, with no
 * title bar and a transparent window background. The constructor stores the message and calls
 * createContentView, which reads content_layout_width and converts dp sizes through dip2px. The
 * getters expose the built TextViews for restyling. Tapping the button dismisses the dialog and
 * then calls any registered ConfirmDialogCallback.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@Keep
public class ConfirmDialog extends Dialog {

    private String mContent;

    private TextView tv_content;
    private TextView tv_ok;
    private TextView tv_line;
    /**
     * Column width in dp, 270 by default. It is read only while the constructor builds the view,
     * so a later setContentLayoutWidth call does not resize the layout already built.
     */
    private int content_layout_width=270;

    private ConfirmDialogCallback mCallback;


    @Keep
    public interface ConfirmDialogCallback{
        void onClick(View v);
    }
    public ConfirmDialog(Context context, String content) {
        super(context);
        mContent = content;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it; it stays cancelable by other means, such as the
        // back key.
        setCanceledOnTouchOutside(false);
        setContentView(createContentView(context));
        // The transparent window background removes the default dialog frame, so only the white
        // content_bg is painted.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    private View createContentView(final Context context){
        RoundRelativeLayout content_bg=new RoundRelativeLayout(context);
        content_bg.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams content_parms=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        content_bg.setLayoutParams(content_parms);

        LinearLayout content_layout=new LinearLayout(context);
        content_layout.setOrientation(LinearLayout.VERTICAL);
        // The column gets a fixed pixel width converted from dp, and its children fill that width
        // with MATCH_PARENT.
        LinearLayout.LayoutParams content_layout_parms=new LinearLayout.LayoutParams(dip2px(context,getContentLayoutWidth()), LinearLayout.LayoutParams.WRAP_CONTENT);
        content_layout_parms.gravity= Gravity.CENTER;

        tv_content=new TextView(context);
        LinearLayout.LayoutParams tv_content_parms=new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_content_parms.gravity=Gravity.CENTER;
        tv_content.setPadding(dip2px(context,15),dip2px(context,20),dip2px(context,15),dip2px(context,20));
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setText(mContent);
        tv_content.setTextColor(Color.BLACK);
        tv_content.setTextSize(14);


        tv_line=new TextView(context);
        LinearLayout.LayoutParams tv_line_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dip2px(context,1));
        tv_line.setBackgroundColor(Color.parseColor("#B2B3E7D2"));


        tv_ok=new TextView(context);
        LinearLayout.LayoutParams tv_ok_parms=new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_ok.setPadding(0,dip2px(context,10),0,dip2px(context,10));
        tv_ok.setGravity(Gravity.CENTER);
        tv_ok.setText("确定");
        tv_ok.setTextColor(Color.parseColor("#007AFF"));
        tv_ok.setTextSize(16);
        tv_ok.getPaint().setFakeBoldText(true);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed. With no callback set, a tap only dismisses.
                ConfirmDialog.this.dismiss();
                if(mCallback!=null){
                    mCallback.onClick(view);
                }
            }
        });

        content_layout.addView(tv_content,tv_content_parms);
        content_layout.addView(tv_line,tv_line_parms);
        content_layout.addView(tv_ok,tv_ok_parms);

        content_bg.addView(content_layout,content_layout_parms);

        return content_bg;
    }
    public TextView getContentView(){
        return tv_content;
    }
    public TextView getButtonView(){
        return tv_ok;
    }
    public TextView getLineView(){
        return tv_line;
    }

    public void setContentLayoutWidth(int width){
        // Zero or negative widths are ignored and the previous width is kept.
        if(width>0){
            this.content_layout_width=width;
        }
    }
    public int getContentLayoutWidth(){
        return content_layout_width;
    }
    public void setDialogCallback(ConfirmDialogCallback callback){
        mCallback=callback;
    }
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 270 dp at density 2.0 gives
        // 540, and 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
        return (int)(dpValue *scale+0.5f);
    }
}
