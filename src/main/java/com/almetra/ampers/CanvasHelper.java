/*
 * Draws text onto a given bitmap by laying out a TextView at the bitmap's size, rendering it to
 * the view's drawing cache and painting that image through a canvas bound to the bitmap. The
 * bitmap is changed in place and returned.
 */
package com.almetra.ampers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class CanvasHelper {
    Paint paint = new Paint();
    Canvas mCanvas;
    Context mContext;
    Bitmap mBitmap;
    String mText;

    public CanvasHelper(AmpersActivity context, Bitmap textureBitmap, String text) {
        mContext = context;
        mBitmap = textureBitmap;
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        mCanvas = new Canvas(mBitmap);
    }

    public Bitmap drawTextOnCanvas(String text) {
        TextView tv = new TextView(mContext);
        tv.layout(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setDrawingCacheEnabled(true); 

        // The text image goes at the top-left with no paint, and the bitmap's earlier content
        // stays beneath it.
        mCanvas.drawBitmap(tv.getDrawingCache(), 0, 0, null); 

        return mBitmap;
    }

    public void setText(String text) {
        mText = text;
    }
}
