/*
 * Draws a heading: a filled circle cut by the left edge, with the level text in white to its
 * right. The constructor sets up the paint and stores the level, and onDraw reads the level on
 * every pass, so it must not be null.
 */
package mo.gov.consumer.cc_certifiedshop.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ChartHeadView extends View {

    private Paint paint = new Paint();
    private float bWidth;
    private String level;
    private int num;

    public ChartHeadView(Context context,String level,int num) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        paint.setColor(Color.argb(255, 235, 97, 10));

        this.level = level;
        this.num = num;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // Sizes below are scaled by the density and halved, e.g. 40*3/2 = 60 px at density 3.

        canvas.drawColor(Color.argb(1, 235, 97, 0));
        // The centre's x is 0, so only the right half of the circle shows; at density 2 this is a
        // radius-20 circle centred at y 40.
        canvas.drawCircle(0, 40*density/2, 20*density/2, paint);

        Paint txtPaint = new Paint();
        txtPaint.setColor(Color.WHITE);
        txtPaint.setTextSize(30*density/2);
        // drawText treats y as the text baseline, so at density 2 the letters sit above y 60,
        // starting at x 60.
        canvas.drawText(this.level, 60*density/2, 60*density/2, txtPaint);

    }



}
