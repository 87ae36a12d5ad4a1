/*
 * Drives VoiceUtil's calls in the order the game's Lua makes them: record, upload, convert to
 * words, clear local files, download and play. Each step's result is read from the arguments of
 * the native callback it reports. The URL the upload returns is what the later steps work on.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.natives.EngineNatives;
import org.junit.Test;

import java.util.List;

import start.Start;

/** The Lua side of jobs.md B: VoiceUtil's calls run the voice SDK against the replacement voice server. */
public class VoiceUtilTest extends GameShell {

    @Test
    public void recordSendConvertClearDownloadAndPlayFromLua() throws Exception {
        // the game's Lua goes on while the message plays (the engine's GL thread is busy until it has stopped)
        start("VoiceUtil.initVoiceEngine http://voice-config.example/voiceWeb/getconf.php", "await VoiceUtil.onPlayerStop");
        VoiceUtil.startRecord();
        call("VoiceUtil.onRecorderStart");
        // Runs the looper for 1.5 s with no done condition, so the recording has content.
        Start.run(1500, () -> false);
        VoiceUtil.stopRecord();
        String path = (String) call("VoiceUtil.onRecorderStop").args.get(1);

        VoiceUtil.sendAudio(path);
        List<Object> upload = call("VoiceUtil.onUploadSuccess").args;
        assertEquals(path, upload.get(0));
        String url = (String) upload.get(1);
        assertTrue(VoiceUtil.isVoiceFileExist(url));

        VoiceUtil.enableVoiceToWord("appid");
        VoiceUtil.convertVoiceToWords(url);
        List<Object> words = call("VoiceUtil.onConverterSuccess").args;
        assertEquals(url, words.get(0));
        // The converted words must match the form "[1.5 s]": one or more digits, one decimal
        // place, then " s" in brackets.
        assertTrue(words.get(1).toString().matches("\\[\\d+\\.\\d s]"));

        VoiceUtil.clearAllAudioFile();
        // Waits up to 5 s for the cleared file to disappear before the check.
        Start.run(5000, () -> !VoiceUtil.isVoiceFileExist(url));
        assertFalse(VoiceUtil.isVoiceFileExist(url));
        VoiceUtil.downloadVoiceFile(url);
        assertEquals(url, call("VoiceUtil.onDownloadSuccess").args.get(0));
        assertTrue(VoiceUtil.isVoiceFileExist(url));

        VoiceUtil.playAudio(url);
        call("VoiceUtil.onPlayerStart");
        assertTrue(VoiceUtil.isPlaying());
        call("VoiceUtil.onPlayerStop");
        // Playback must end with no onPlayerError call recorded.
        assertTrue(EngineNatives.calls("VoiceUtil.onPlayerError").isEmpty());
    }
}
