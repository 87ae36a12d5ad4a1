/*
 * Drives an SDK reached through IZTLibBase from a test screen whose buttons trigger login,
 * payment, quit, account switch, user center, ads, license check and real-name authentication.
 * init creates the SDK instance with newInstance before any getInstance call and registers
 * mListener through initQuadaNia. The SDK's results then come back through that listener's
 * onFinished. Each lifecycle callback and the activity result are forwarded to the matching SDK
 * method after the superclass call. Button ids are resolved by name at runtime, both when wiring
 * listeners and when dispatching clicks.
 */
package com.galbevel.channel.demo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quadania.mobileappsdk.adplugin.api.GiantAdApi;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists in this package, so an
	 * unknown name yields 0.
	 */
	private int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type,
				MainActivity.this.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which is why this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.giant_activity_main);
		init();
	}

	private void init() {

		findViewById(getResourceId("id", "quadania_test_btn_login"))
				.setOnClickListener(this);
		findViewById(getResourceId("id", "quadania_test_btn_pay"))
				.setOnClickListener(this);
		findViewById(getResourceId("id", "quadania_test_btn_quit"))
				.setOnClickListener(this);
		IZTLibBase.newInstance(this);
		// mListener is already set here because field initializers run before onCreate.
		IZTLibBase.getInstance().initQuadaNia(IZTLibBase.getUserInfo().get("game_id"), "GameName", true,
				mListener);
		ZTHttpService.isDebug = true;
		View v = findViewById(getResourceId("id", "quadania_test_btn_center"));
		v.setOnClickListener(this);
		// The center button starts disabled and is enabled only when the SDK reports a user
		// center; the switch button below follows the same rule.
		v.setEnabled(false);
		if(IZTLibBase.getInstance().isHasCenterQuadaNia())
			v.setEnabled(true);
		v = findViewById(getResourceId("id", "quadania_test_btn_switch"));
		v.setOnClickListener(this);
		v.setEnabled(false);
		if(IZTLibBase.getInstance().isHasSwitchAccountQuadaNia())
			v.setEnabled(true);
		v=findViewById(getResourceId("id", "quadania_test_btn_loadad"));
		View showAd=findViewById(getResourceId("id", "quadania_test_btn_showad"));
		View community=findViewById(getResourceId("id", "quadania_test_btn_community"));
		v.setOnClickListener(this);
		showAd.setOnClickListener(this);
		community.setOnClickListener(this);
		// The ad buttons are enabled only for platform 28 and the community button only for 37. On
		// other platforms they keep whatever enabled state the layout gives them, since nothing
		// here disables them.
		int plat = IZTLibBase.getInstance().getPlatform();
		if(plat == 28){
			v.setEnabled(true);
			showAd.setEnabled(true);
		}
		if(plat==37){
			community.setEnabled(true);
		}
		v=findViewById(getResourceId("id", "quadania_test_btn_realname"));
		v.setOnClickListener(this);
	}

	private IZTListener mListener = new IZTListener() {

		@Override
		public void onFinished(int requestId, int errorCode, JSONObject result) {
			Log.d("giant", "回调返回：what:" + requestId + " errorcode:"
					+ errorCode + " json:" + result);
			switch (requestId) {
			case 1: {
				// Reports sample role data to the SDK in this order: login done, role created,
				// role at level 1.
				IZTLibBase.getInstance().loginOkQuadaNia("123", "roleName",
						"12", "1", "zone1");
				IZTLibBase.getInstance().createRoleQuadaNia("123", "roleName",
						"12", "1", "zone1");
				IZTLibBase.getInstance().roleLevelUpQuadaNia("123", "roleName",
						"12", "1", 1);

				break;
			}
			case 7: {
				// The returned login state is not used.
				IZTLibBase.getInstance().isLogined();
				break;
			}
			case 3: {
				// errorCode 0 shows the completion toast, and any other code logs and shows the
				// failure toast. Both paths call result.toString(), so result must be non-null
				// here.
				if (0 == errorCode) {
					Toast.makeText(MainActivity.this,
							result.toString() + "支付完成", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.d("giant", "onFinished: "+requestId);
					Log.d("giant", "onFinished: "+errorCode);
					Log.d("giant", "onFinished: "+result.toString());
					Toast.makeText(MainActivity.this,
							result.toString() + "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case 4: {
				Toast.makeText(MainActivity.this, result.toString(),
						Toast.LENGTH_SHORT).show();
				// Closes the activity after showing the result, which then leads to onDestroy and
				// destroyQuadaNia.
				MainActivity.this.finish();
				break;
			}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each branch looks its id up again by name; an id that matches none of them is ignored.
		int id = v.getId();
		if (id == getResourceId("id", "quadania_test_btn_login")) {
			IZTLibBase.getInstance()
					.loginQuadaNia("1", "ZoneName", true);
		} else if (id == getResourceId("id", "quadania_test_btn_pay")) {
			ZTPayInfo pay = new ZTPayInfo();
			pay.setProductId("item.savegoldenhance");
			pay.setZoneId("1");
			pay.setProductName("mssdlc");
			pay.setMoneyName("红领巾");
			pay.setAmount(100);
			pay.setCharName("giant");
			pay.setExchangeRatio(1);
			// The extra field ends up as the string {"extra":{"moneyName":"红领巾1"}}, with the inner
			// object wrapped under the key extra.
			JSONObject json = new JSONObject();
			JSONObject js = new JSONObject();
			try {
				js.put("moneyName","红领巾1");
				json.put("extra", js);
				pay.setExtra(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			IZTLibBase.getInstance().payQuadaNia(pay);
		} else if (id == getResourceId("id", "quadania_test_btn_quit")) {
			// The button quits only when the SDK reports a quit dialog, while the back key always
			// calls quitQuadaNia.
			if (IZTLibBase.getInstance().isHasQuitDialog()) {
				IZTLibBase.getInstance().quitQuadaNia();
			}
		} else if (id == getResourceId("id", "quadania_test_btn_switch")) {
			IZTLibBase.getInstance().switchAccountQuadaNia();
		} else if (id == getResourceId("id", "quadania_test_btn_center")) {
			IZTLibBase.getInstance().enterCenterQuadaNia();
		} else if (id == getResourceId("id", "quadania_test_btn_loadad")) {
			// Passes a one-entry map whose value is the banner ad type converted to a string.
			IZTLibBase.getInstance().callFunction("preloadAds", Collections.singletonMap(GiantAdApi.MapKey.MAP_AD_TYPE, String.valueOf(GiantAdApi.AdType.AD_TYPE_BANNER)));
			ZTGiantCommonUtils.ZTLog.d("要去加载广告-----");
		} else if (id == getResourceId("id", "quadania_test_btn_showad")) {
			IZTLibBase.getInstance().callFunction("showAds", Collections.singletonMap(GiantAdApi.MapKey.MAP_AD_TYPE, String.valueOf(GiantAdApi.AdType.AD_TYPE_BANNER)));
			ZTGiantCommonUtils.ZTLog.d("要去展示广告-----");
		} else if (id == getResourceId("id", "quadania_test_btn_community")) {
			// Passes null instead of a parameter map.
			IZTLibBase.getInstance().callFunction("checkLicense", null);
		} else if (id == getResourceId("id", "quadania_test_btn_realname")) {
			// Logs available and then total system memory before starting authentication.
			Log.i("giant", getSystemAvaialbeMemorySize());
			Log.i("giant", getSysteTotalMemorySize());
			IZTLibBase.getInstance().realNameAuth();
		}
	}

	// 按手机返回键退出的情况。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling that would finish the
		// activity is skipped and the SDK's quit flow takes over.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			IZTLibBase.getInstance().quitQuadaNia();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle override calls super first and then the SDK method for the same stage,
		// which keeps the SDK in step with the activity.
		IZTLibBase.getInstance().onPauseQuadaNia();
	}

	@Override
	protected void onStop() {
		super.onStop();
		IZTLibBase.getInstance().onStopQuadaNia();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IZTLibBase.getInstance().onResumeQuadaNia();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IZTLibBase.getInstance().destroyQuadaNia();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IZTLibBase.getInstance().onStartQuadaNia();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		IZTLibBase.getInstance().onRestartQuadaNia();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IZTLibBase.getInstance()
				.onActivityResultQuadaNia(requestCode, resultCode, data);
	}

	/**
	 * Reads a fresh MemoryInfo snapshot and returns totalMem, a byte count, as a decimal string.
	 */
	private String getSysteTotalMemorySize() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.totalMem + "";
	}

	/**
	 * Follows the same snapshot path but returns availMem.
	 */
	private String getSystemAvaialbeMemorySize() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem + "";
	}
}
