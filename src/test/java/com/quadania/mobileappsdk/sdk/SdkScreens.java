package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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

    /** Draws a window's decor view, sized and placed as its window asks, over a grey "game" into target/screens/NAME.png. */
    static void save(View decor, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decor.getLayoutParams();
        decor.measure(spec(lp.width, dm.widthPixels), spec(lp.height, dm.heightPixels));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF607D8B);
        int gravity = lp.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : lp.gravity;
        Rect place = new Rect();
        Gravity.apply(gravity, decor.getWidth(), decor.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), place);
        canvas.translate(place.left, place.top);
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

    private static int spec(int size, int screen) {
        return View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
    }
}
