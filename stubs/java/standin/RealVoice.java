/*
 * Stand-in for the real-time voice service behind config.voice.apiImpl.class (an outside voice-chat service, not
 * rebuilt). It keeps one user's session: the identity bound (map "openid", with the app id of config.voice.appid),
 * the room (map "roomId"), microphone and speaker on/off (map "enable": "1"/"0") and volumes (map "volume", 0-100),
 * and the block list (map "openid"). No sound flows, so the stream levels are 0. Each call returns the bean JSON
 * {resultCode, resultData:{info, ...}} (voiceplugin.api.bean) and sends it to the game too: message 81
 * {type:"GiantVoice", msg:{api, resultCode, resultData}}; resultCode -1 when the session does not allow the call.
 */
package standin;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.voiceplugin.api.GiantVoiceApi;
import com.quadania.mobileappsdk.voiceplugin.api.InterfaceRealVoice;
import com.quadania.mobileappsdk.voiceplugin.api.bean.CommonReturnBean;
import com.quadania.mobileappsdk.voiceplugin.api.bean.GetMicVolumeReturnBean;
import com.quadania.mobileappsdk.voiceplugin.api.bean.GetSpeakerVolumeReturnBean;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RealVoice implements InterfaceRealVoice {

    private final Set<String> blocked = new LinkedHashSet<String>();
    private String openid;
    private String room;
    private boolean paused;
    private boolean mic;
    private boolean speaker;
    private int micVolume = 100;
    private int speakerVolume = 100;

    @Override
    public String bindIndentify(Map<String, String> map) {
        openid = map.get("openid");
        return common("bindIndentify", openid != null, IZTLibBase.getUserInfo().get(GiantVoiceApi.config_voice_appid));
    }

    @Override
    public String pause() {
        paused = openid != null;
        return common("pause", paused, null);
    }

    @Override
    public String resume() {
        boolean ok = paused;
        paused = false;
        return common("resume", ok, null);
    }

    @Override
    public String uninit() {
        boolean ok = openid != null;
        openid = null;
        room = null;
        mic = speaker = paused = false;
        blocked.clear();
        return common("uninit", ok, null);
    }

    @Override
    public String enterRoom(Map<String, String> map) {
        boolean ok = openid != null && room == null && map.get("roomId") != null;
        if (ok) {
            room = map.get("roomId");
        }
        return common("enterRoom", ok, room);
    }

    @Override
    public String exitRoom() {
        String left = room;
        room = null;
        mic = speaker = false;
        return common("exitRoom", left != null, left);
    }

    @Override
    public String enableMic(Map<String, String> map) {
        mic = room != null && "1".equals(map.get("enable"));
        return common("enableMic", room != null, String.valueOf(mic));
    }

    @Override
    public String enableSpeaker(Map<String, String> map) {
        speaker = room != null && "1".equals(map.get("enable"));
        return common("enableSpeaker", room != null, String.valueOf(speaker));
    }

    @Override
    public String setMicVolume(Map<String, String> map) {
        int volume = volume(map);
        if (volume >= 0) {
            micVolume = volume;
        }
        return common("setMicVolume", volume >= 0, String.valueOf(micVolume));
    }

    @Override
    public String setSpeakerVolume(Map<String, String> map) {
        int volume = volume(map);
        if (volume >= 0) {
            speakerVolume = volume;
        }
        return common("setSpeakerVolume", volume >= 0, String.valueOf(speakerVolume));
    }

    @Override
    public String getMicVolume() {
        GetMicVolumeReturnBean bean = GetMicVolumeReturnBean.create(0, "mic volume", micVolume);
        return send("getMicVolume", bean.resultCode, Reply.json("info", bean.resultData.info,
                "getMicVolume", bean.resultData.getMicVolume));
    }

    @Override
    public String getSpeakerVolume() {
        GetSpeakerVolumeReturnBean bean = GetSpeakerVolumeReturnBean.create(0, "speaker volume", speakerVolume);
        return send("getSpeakerVolume", bean.resultCode, Reply.json("info", bean.resultData.info,
                "getSpeakerVolume", bean.resultData.getSpeakerVolume));
    }

    @Override
    public String addAudioBlackList(Map<String, String> map) {
        String other = map.get("openid");
        return common("addAudioBlackList", other != null && blocked.add(other), blocked.toString());
    }

    @Override
    public String removeAudioBlackList(Map<String, String> map) {
        return common("removeAudioBlackList", blocked.remove(map.get("openid")), blocked.toString());
    }

    @Override
    public String getSendStreamLevel() {
        return common("getSendStreamLevel", room != null, "0");
    }

    @Override
    public String getRecvStreamLevel(Map<String, String> map) {
        return common("getRecvStreamLevel", room != null, "0");
    }

    private String common(String api, boolean ok, String info) {
        CommonReturnBean bean = CommonReturnBean.create(ok ? 0 : -1, info, ok ? 0 : -1);
        return send(api, bean.resultCode, Reply.json("info", bean.resultData.info, "result", bean.resultData.result));
    }

    private static String send(String api, int resultCode, JSONObject resultData) {
        Reply.send(resultCode, "GiantVoice", Reply.json("api", api, "resultCode", resultCode, "resultData", resultData));
        return Reply.json("resultCode", resultCode, "resultData", resultData).toString();
    }

    private static int volume(Map<String, String> map) {
        try {
            int volume = Integer.parseInt(map.get("volume"));
            return volume <= 100 ? volume : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
