/*
 * Activation-code entry screen. onCreate removes the title bar, goes fullscreen, inflates the
 * layout, locks orientation from IZTLibBase's landscape flag and binds the views. It then wires
 * the buttons, registers the activity with QuadaNiaActive, sizes the form and shows any stored tip
 * text. Clicks are forwarded to the QuadaNiaActive singleton, and the back key is consumed so it
 * does not close the screen.
 */
package com.valrovo.ztactiveplugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovo.QuadaNiaActive;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.lang.reflect.Field;

/**
 * Screen for entering an activation code. Its buttons hand the work to QuadaNiaActive, and the
 * activity registers itself there during onCreate.
 */
public class ZTActiveView extends Activity implements View.OnClickListener {

	private EditText et_active_code;

	private Button btn_get_active_code;

	private Button btn_submit;

	private ImageView iv_quadania_act_close;

	private TextView tv_tip_info;

	private ImageView iv_quadania_act_bg;

	private RelativeLayout rl_main_layout;// 输入框根布局

	private int screenW = 0;

	private int screenH = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(ResourceUtil.getLayoutId(ZTActiveView.this, "quadania_act_code_main"));

		if (IZTLibBase.getInstance().isLandscape()) {
			// SCREEN_ORIENTATION_SENSOR_LANDSCAPE only exists from Gingerbread on, so older
			// platforms fall back to fixed landscape.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ZTGiantCommonUtils.ZTLog.i("onCreate", "Activity init ...");

		et_active_code = this.findViewById(ResourceUtil.getId(ZTActiveView.this, "et_active_code"));
		btn_get_active_code = this.findViewById(ResourceUtil.getId(ZTActiveView.this, "btn_get_active_code"));
		btn_submit = this.findViewById(ResourceUtil.getId(ZTActiveView.this, "btn_submit"));

		iv_quadania_act_close = this.findViewById(ResourceUtil.getId(ZTActiveView.this, "iv_quadania_act_close"));

		tv_tip_info = this.findViewById(ResourceUtil.getId(ZTActiveView.this, "tv_tip_info"));

		iv_quadania_act_bg = this.findViewById(ResourceUtil.getId(ZTActiveView.this, "iv_quadania_act_bg"));

		rl_main_layout = this.findViewById(ResourceUtil.getId(ZTActiveView.this, "rl_main_layout"));

		// All three clickable views share this activity as listener, and onClick tells them apart
		// by resolved id.
		btn_get_active_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		iv_quadania_act_close.setOnClickListener(this);

		QuadaNiaActive.getInstance().addActivity(this);

		setLayout();

		setTipInfo();
	}

	/**
	 * 通过百分比布局
	 */
	private void setLayout() {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			FrameLayout.LayoutParams params = null;
			// The form is centered and its height wraps its content. Its width is 50% of the
			// screen width in landscape and 60% in portrait. For example, a 1080 px wide portrait
			// screen gives (int)(1080 * 0.6) = 648 px.
			if (IZTLibBase.getInstance().isLandscape()) {
				screenW = dm.widthPixels;
				screenH = dm.heightPixels;
				params = new FrameLayout.LayoutParams((int) (screenW * 0.5), LayoutParams.WRAP_CONTENT);
			} else {
				screenW = dm.widthPixels;
				screenH = dm.heightPixels;
				params = new FrameLayout.LayoutParams((int) (screenW * 0.6), LayoutParams.WRAP_CONTENT);
			}
			params.gravity = Gravity.CENTER;
			rl_main_layout.setLayoutParams(params);
		} catch (Exception e) {
			Log.e("giant", "initScreen");
		}
	}

	/**
	 * Reads the platform's internal status_bar_height dimension through reflection. Any exception
	 * leaves the fallback of 75 px.
	 */
	private int getStatusBarHeight() {
		int height = 75;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int heightId = Integer.parseInt(field.get(obj).toString());
			height = getResources().getDimensionPixelSize(heightId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return height;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are looked up by resource name through ResourceUtil on every click rather than taken
		// from generated R constants.
		if (id == ResourceUtil.getId(ZTActiveView.this, "btn_get_active_code")) {
			// 获取激活链接
			QuadaNiaActive.getInstance().queryActiveURL();
		} else if (id == ResourceUtil.getId(ZTActiveView.this, "btn_submit")) {

			// The input is trimmed, so whitespace-only input counts as empty and shows the prompt
			// toast instead of calling doActive.
			String cdkey = et_active_code.getText().toString().trim();
			if (!TextUtils.isEmpty(cdkey)) {
				QuadaNiaActive.getInstance().doActive(cdkey);
			} else {
				Toast.makeText(ZTActiveView.this, "请输入激活码", Toast.LENGTH_SHORT).show();
			}
		} else if (id == ResourceUtil.getId(ZTActiveView.this, "iv_quadania_act_close")) {

			QuadaNiaActive.getInstance().shouldClosed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode) {
		// Returning true marks back as handled, so the default finish never runs. All other keys
		// keep the default behaviour.
		case KeyEvent.KEYCODE_BACK:
			isHandled = true;
			break;

		default:
			isHandled = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandled;
	}

	public void setTipInfo() {
		String info = ZTSharedPrefs.getString(ZTActiveView.this, "tip_info");

		// Without a stored tip, the text view keeps whatever visibility the layout gave it.
		if (!TextUtils.isEmpty(info)) {
			tv_tip_info.setVisibility(View.VISIBLE);
			tv_tip_info.setText(info);
		}
	}

}
