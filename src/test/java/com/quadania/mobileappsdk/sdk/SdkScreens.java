package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.quadania.mobileappsdk.common.GameListenerRecorder;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The SDK started by the game in landscape, and pictures of the screens it shows. */
final class SdkScreens {

    static IZTLibBase start(Activity activity, GameListenerRecorder game) throws Exception {
        IZTLibBase lib = IZTLibBase.newInstance(activity);
        lib.initQuadaNia("1000", "Game", true, game);
        game.await(8);
        return lib;
    }

    /** Draws a window's decor view over a grey "game" into target/screens/NAME.png. */
    static void save(View decor, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        int exactly = View.MeasureSpec.EXACTLY;
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, exactly), View.MeasureSpec.makeMeasureSpec(dm.heightPixels, exactly));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF607D8B);
        decor.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
