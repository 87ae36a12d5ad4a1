/*
 * Full-screen activity where the user enters an activation code. It looks up its layout, views and
 * strings by resource name through ResourceUtil, takes its orientation from ZTActive, and
 * registers with ZTActive so it is finished when ZTActive closes its screens. Button clicks go to
 * queryActiveURL, doActive or shouldClosed, and the back key is swallowed.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;

public class ZTActiveView extends Activity implements View.OnClickListener {

	private EditText mEdit_active_code;
	private View mBtn_get_active_code;
	private View mBtn_submit;
	private View mImage_quadania_act_close;
	private View mImage_quadania_act_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceUtil.getLayoutId(this, "gasdk_activeplugin_activity_active"));
		// Uses the orientation passed to initWithGameId; until then the stored flag is false.
		ActivityUtils.setRequestedOrientation(this,ZTActive.getInstance().isLandscape());
		GiantSDKLog.getInstance().d("GiantActive", "ZTActiveView:onCreate");
		mEdit_active_code = findViewById(ResourceUtil.getId(this, "gasdk_activeplugin_et_active_code"));
		mBtn_get_active_code = findViewById(ResourceUtil.getId(this, "gasdk_activeplugin_btn_get_active_code"));
		mBtn_submit = findViewById(ResourceUtil.getId(this, "gasdk_activeplugin_btn_active_submit"));
		mImage_quadania_act_close = findViewById(ResourceUtil.getId(this, "gasdk_activeplugin_iv_quadania_act_close"));
		mImage_quadania_act_back = findViewById(ResourceUtil.getId(this, "gasdk_activeplugin_iv_quadania_act_back"));

		// The string "YES" hides the get-code button while keeping its space (INVISIBLE); any
		// other value, including empty, shows it.
		String leftHidden = getResources().getString(ResourceUtil.getStringId(this, "gasdk_activeplugin_leftbtnhidden"));

		// These null checks let a layout leave out any of these buttons without a crash.
		if(mBtn_get_active_code!=null){
			if (!TextUtils.isEmpty(leftHidden)&&"YES".equals(leftHidden)){
				mBtn_get_active_code.setVisibility(View.INVISIBLE);
			}else{
				mBtn_get_active_code.setVisibility(View.VISIBLE);
			}
			mBtn_get_active_code.setOnClickListener(this);
		}
		if(mBtn_submit!=null){
			mBtn_submit.setOnClickListener(this);
		}
		if(mImage_quadania_act_close!=null){
			mImage_quadania_act_close.setOnClickListener(this);
		}
		if(mImage_quadania_act_back!=null){
			mImage_quadania_act_back.setOnClickListener(this);
		}
		// Registering lets ZTActive.close finish this screen after a successful activation.
		ZTActive.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Compares against ids looked up by the same names as in onCreate.
		if (viewId == ResourceUtil.getId(this, "gasdk_activeplugin_btn_get_active_code")) {// 获取激活码
			ZTActive.getInstance().queryActiveURL();
		} else if(viewId == ResourceUtil.getId(this, "gasdk_activeplugin_btn_active_submit")){
			String cdkey = mEdit_active_code.getText().toString().trim();
			// An empty code after trimming only shows a prompt toast and sends no request.
			if(!TextUtils.isEmpty(cdkey)){
				ZTActive.getInstance().doActive(cdkey);
			}else {
				ZTToast.showShort(this, getResources().getString(ResourceUtil.getStringId(this, "gasdk_activeplugin_toast_please_input_activecode")));
			}
		}else if(viewId ==ResourceUtil.getId(this, "gasdk_activeplugin_iv_quadania_act_close")){
			// Both the close and back icons only post message 50; the screen stays until
			// ZTActive.close runs.
			ZTActive.getInstance().shouldClosed();
		}else if(viewId ==ResourceUtil.getId(this, "gasdk_activeplugin_iv_quadania_act_back")){
			ZTActive.getInstance().shouldClosed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so this screen can only be left through the
			// icons or ZTActive.close.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is replaced by the one LanguageUtils returns, so resources load in the
		// language it applies.
		super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
	}
}
