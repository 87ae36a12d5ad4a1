/*
 * Progress dialog whose style, layout and message view are all resolved by resource name at
 * construction, with setTitle redirected to write into that message view.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

@Keep
public class LoadingDialog extends Dialog {

    private TextView gasdk_base_detail_tv;

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "gasdk_base_loading_main_dialog"));
        setContentView(ResourceUtil.getLayoutId(context, "gasdk_base_loading"));
        // The message view must exist in the named layout, because both setTitle overloads write
        // to it.
        gasdk_base_detail_tv=findViewById(ResourceUtil.getId(context,"gasdk_base_detail_tv"));
    }
  @Override
  public void show(){
    super.show();
  }
  @Override
  public void dismiss(){
    super.dismiss();
  }
    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title shows the default loading string instead of clearing the message.
        if(TextUtils.isEmpty(title)){
            gasdk_base_detail_tv.setText(getContext().getString(ResourceUtil.getStringId(getContext(),"gasdk_base_webview_data_loading")));
        }else{
            gasdk_base_detail_tv.setText(title);
        }
    }
    @Override
    public void setTitle(int titleId) {
        // The id is resolved to text and routed through setTitle(CharSequence), so an empty
        // resource string also gets the default.
        setTitle(getContext().getString(titleId));
    }
}
