package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;

/** The SDK started by the game in landscape, for the screens it shows. */
final class SdkScreens {

    static IZTLibBase start(Activity activity, GameListenerRecorder game) throws Exception {
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        lib.initQuadaNia("1000", "Game", true, game);
        game.await(8);
        return lib;
    }
}
