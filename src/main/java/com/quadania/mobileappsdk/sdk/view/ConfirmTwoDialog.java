/*
 * Builds in code a confirm dialog with a message, a divider and a row holding a cancel button and
 * a confirm button side by side. The constructor builds the whole view at once through
 * createContentView, so width settings must be fixed before then. Each button dismisses the dialog
 * and then calls the matching method of ConfirmDialogCallback, if one is set. The button labels
 * come from string resources looked up by name through ResourceUtil, while the message is passed
 * in.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

public class ConfirmTwoDialog extends Dialog {

    private String mContent;

    private TextView tv_content;
    private TextView tv_ok,tv_cancel;
    private TextView tv_line;
    /**
     * Column width in dp, 270 by default. It is read only during construction, so
     * setContentLayoutWidth afterwards does not change the built layout.
     */
    private int content_layout_width=270;

    private ConfirmDialogCallback mCallback;

    /**
     * Each method receives the TextView that was tapped and is called only after the dialog has
     * been dismissed.
     */
    public interface ConfirmDialogCallback{
        void onClickConfirmBtn(View v);
        void onClickCancelBtn(View v);
    }
    public ConfirmTwoDialog(Context context, String content) {
        super(context);
        mContent = content;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps do not close the dialog, but it stays cancelable by other means such as the
        // back key. In that case neither callback method is called.
        setCanceledOnTouchOutside(false);
        setContentView(createContentView(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    private View createContentView(final Context context){
        RoundRelativeLayout content_bg=new RoundRelativeLayout(context);
        content_bg.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams content_parms=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        content_bg.setLayoutParams(content_parms);

        LinearLayout content_layout=new LinearLayout(context);
        content_layout.setOrientation(LinearLayout.VERTICAL);
        // The dp width is converted once here. The same params object later sizes the button row
        // too, so the row spans the column width.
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


        LinearLayout btn_layout=new LinearLayout(context);
        btn_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btn_layout_parms=new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);


        tv_cancel=new TextView(context);
        LinearLayout.LayoutParams tv_cancel_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons carry weight 1 in the horizontal row, so they share its width equally.
        // Cancel sits on the left because it is added first.
        tv_cancel_parms.weight=1;
        tv_cancel.setPadding(0,dip2px(context,10),0,dip2px(context,10));
        tv_cancel.setGravity(Gravity.CENTER);
        // The label depends on a string resource with this exact name being present, since
        // getStringId resolves the id by name at run time.
        tv_cancel.setText(context.getString(ResourceUtil.getStringId(context,"gasdk_base_string_alert_cancel")));
        tv_cancel.setTextColor(Color.parseColor("#007AFF"));
        tv_cancel.setTextSize(16);
        tv_cancel.getPaint().setFakeBoldText(true);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the callback, so a cancel handler may open another dialog
                // without this one still showing.
                ConfirmTwoDialog.this.dismiss();
                if(mCallback!=null){
                    mCallback.onClickCancelBtn(view);
                }
            }
        });

        tv_ok=new TextView(context);
        LinearLayout.LayoutParams tv_ok_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_ok_parms.weight=1;
        tv_ok.setPadding(0,dip2px(context,10),0,dip2px(context,10));
        tv_ok.setGravity(Gravity.CENTER);
        // The confirm label is resolved the same way as cancel, from a differently named string
        // resource.
        tv_ok.setText(context.getString(ResourceUtil.getStringId(context,"gasdk_base_string_alert_confirm")));
        tv_ok.setTextColor(Color.parseColor("#007AFF"));
        tv_ok.setTextSize(16);
        tv_ok.getPaint().setFakeBoldText(true);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm handler also runs after dismissal; with no callback set, both
                // buttons only close the dialog.
                ConfirmTwoDialog.this.dismiss();
                if(mCallback!=null){
                    mCallback.onClickConfirmBtn(view);
                }
            }
        });

        btn_layout.addView(tv_cancel,tv_cancel_parms);
        btn_layout.addView(tv_ok,tv_ok_parms);

        content_layout.addView(tv_content,tv_content_parms);
        content_layout.addView(tv_line,tv_line_parms);
        // The button row reuses content_layout_parms, which gives it the dp column width and
        // centre gravity.
        content_layout.addView(btn_layout,content_layout_parms);

        content_bg.addView(content_layout,content_layout_parms);

        return content_bg;
    }
    public TextView getContentView(){
        return tv_content;
    }
    public TextView getButtonView(){
        // Only the confirm button is returned; the cancel TextView has no getter.
        return tv_ok;
    }
    public TextView getLineView(){
        return tv_line;
    }

    public void setContentLayoutWidth(int width){
        // Zero or negative widths are ignored, leaving the previous width in place.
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
        // Rounds to the nearest pixel: 270 dp at density 2.0 gives 540.5 before truncation, which
        // becomes 540.
        return (int)(dpValue *scale+0.5f);
    }
}
