/*
 * Writes a PNG snapshot of views drawn over each other, laying out any view that has not been laid
 * out yet.
 */
package com.valrera.android.sdk.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.makeMeasureSpec;

/** Draws views, one over the other, into target/NAME.png to be looked at (needs native graphics). */
public class Screens {
    public static void png(String name, View... layers) {
        for (View v : layers) {
            // Views never laid out, such as a bare toast view, are measured within 720 x 1440 and
            // placed at their measured size.
            if (v.getWidth() == 0) {
                v.measure(makeMeasureSpec(720, AT_MOST), makeMeasureSpec(1440, AT_MOST));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
        }
        // The first layer sets the bitmap size; later layers draw over it in order, so the window
        // goes first and dialogs after.
        Bitmap bitmap = Bitmap.createBitmap(layers[0].getWidth(), layers[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : layers) {
            v.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An IO failure becomes an AssertionError, so the test fails instead of passing
            // without a file.
            throw new AssertionError(e);
        }
    }
}
