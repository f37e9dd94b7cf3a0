package mo.gov.consumer.cc_certifiedshop.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import mo.gov.consumer.cc_certifiedshop.R;

public class ScaleMapView extends View {

    private Paint paint = new Paint();
    private int scale;
    private Bitmap center;

    public ScaleMapView(Context context,int scale) {
        super(context);
        paint.setColor(Color.argb(100, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        this.scale = scale;
        center = BitmapFactory.decodeResource(context.getResources(), R.drawable.center);
    }


    protected void onDraw(Canvas canvas) {

        canvas.drawColor(0x0000000);

        // Ring count by scale: 100 gives 1, over 500 gives 4, over 800 gives 6, anything else 2.
        // The checks are not chained with else, so a later match overrides an earlier one; 900
        // gives 6.
        int ring = 2;

        if(this.scale == 100) {
            ring = 1;
        }if(this.scale>500) {
            ring = 4;
        }if(this.scale>800) {
            ring = 6;
        }

        float density = getResources().getDisplayMetrics().density;

          // The icon square is scaled by the density, as the rings are. At density 2 it spans
          // x 265..330 and y 220..285.
          Rect dest = new Rect((int) (265*density/2), (int) (220*density/2), (int) (330*density/2), (int) (285 * density/2));
          canvas.drawBitmap(center, null, dest, null);

        // Each further ring is drawn fainter
        paint.setColor(Color.argb(100, 255, 255, 255));
        for (int i = 0; i < ring; i++) {
            // The radius grows by 30 per ring (80, 110, 140...) before scaling by density/2. The
            // colour is changed after each circle, so rings 0, 1, 2 and 3 use alpha 100, 100, 80, 60.
            canvas.drawCircle(300*density/2, 260*density/2, (80+(i*30))*density/2, paint);
            paint.setColor(Color.argb(100-(i*20), 255, 255, 255));
        }
    }


}
