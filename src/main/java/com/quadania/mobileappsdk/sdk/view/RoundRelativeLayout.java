/*
 * Clips everything the layout draws, background and children alike, to a rounded rectangle the
 * size of the view.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose background and children are clipped to rounded corners (8 dp).
 */
public class RoundRelativeLayout extends RelativeLayout {
    private final Path path = new Path();
    private final float radius;

    public RoundRelativeLayout(Context context) {
        super(context);
        // The radius is in pixels: 8 dp times the screen density, so 16 px at density 2.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The save and restore pair keeps the clip from outliving this view's drawing; the path is
        // rebuilt on each draw so it follows size changes.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
