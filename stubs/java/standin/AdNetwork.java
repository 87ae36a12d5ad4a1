/*
 * Stand-in for the ad network behind config.ad.apiImpl.class (an outside ad service, not rebuilt). An ad of each
 * type (map "adType": 0 banner, 1 interstitial, 2 rewarded video) is "loaded" by preloadAds and shown by showAds
 * (which loads first when needed) as a plain "AD" panel over the game: a banner at map "gravity" top or bottom, the
 * others full screen; hideAds removes it. A rewarded video is watched to its end at once and earns one point.
 * Answers go through GiantAdApi.giantAdSendMessage (message 81 "GiantAds" with its RESULT_CODE_ actions).
 */
package standin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.adplugin.api.GiantAdApi;
import com.quadania.mobileappsdk.adplugin.api.InterfaceAds;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdNetwork implements InterfaceAds {

    private final Set<Integer> loaded = new HashSet<Integer>();
    private final Map<Integer, View> shown = new HashMap<Integer, View>();
    private float points;

    @Override
    public void init() {
        loaded.clear();
    }

    @Override
    public void preloadAds(Map<String, String> map) {
        int type = adType(map);
        if (type < GiantAdApi.AdType.AD_TYPE_BANNER || type > GiantAdApi.AdType.AD_TYPE_REWARDEDVIDEO) {
            GiantAdApi.giantAdSendMessage(GiantAdApi.RESULT_CODE_AdsLoadFailed, "广告加载失败");
            return;
        }
        loaded.add(type);
        GiantAdApi.giantAdSendMessage(GiantAdApi.RESULT_CODE_AdsLoadSuccess, "广告加载成功");
    }

    @Override
    public Boolean isAdReady(Map<String, String> map) {
        return loaded.contains(adType(map));
    }

    @Override
    public void showAds(Map<String, String> map) {
        int type = adType(map);
        if (!loaded.contains(type)) {
            preloadAds(map);
        }
        if (!loaded.remove(type) || shown.containsKey(type)) {
            return;
        }
        Activity activity = IZTLibBase.getInstance().getActivity();
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.YELLOW);
        ad.setGravity(Gravity.CENTER);
        boolean banner = type == GiantAdApi.AdType.AD_TYPE_BANNER;
        int gravity = GiantAdApi.MapKey.GRAVITY_TOP.equals(map.get(GiantAdApi.MapKey.GRAVITY)) ? Gravity.TOP : Gravity.BOTTOM;
        activity.addContentView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                banner ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        shown.put(type, ad);
        GiantAdApi.giantAdSendMessage(GiantAdApi.RESULT_CODE_AdsShown, "广告展示");
        if (type == GiantAdApi.AdType.AD_TYPE_REWARDEDVIDEO) {
            points++;
            GiantAdApi.giantAdSendMessage(GiantAdApi.RESULT_CODE_AdsVideoComplete, "视频完成");
        }
    }

    @Override
    public void hideAds(Map<String, String> map) {
        View ad = shown.remove(adType(map));
        if (ad != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
            GiantAdApi.giantAdSendMessage(GiantAdApi.RESULT_CODE_AdsClosed, "关闭广告");
        }
    }

    @Override
    public float queryPoints() {
        return points;
    }

    @Override
    public void spendPoints(int amount) {
        if (amount > points) {
            GiantAdApi.giantAdSendMessage(GiantAdApi.RESULT_CODE_PointsSpendFailed, "积分兑换失败");
            return;
        }
        points -= amount;
        GiantAdApi.giantAdSendMessage(GiantAdApi.RESULT_CODE_PointsSpendSucceed, "积分兑换成功");
    }

    @Override
    public String getPluginVersion() {
        return "stand-in";
    }

    private static int adType(Map<String, String> map) {
        try {
            return Integer.parseInt(map.get(GiantAdApi.MapKey.MAP_AD_TYPE));
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
