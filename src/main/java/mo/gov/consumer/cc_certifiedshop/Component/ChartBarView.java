/*
 * A View with paint, width and level fields; the constructor hands only the context to View, and
 * onDraw leaves the canvas as it is.
 */
package mo.gov.consumer.cc_certifiedshop.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ChartBarView extends View {

    private Paint paint;
    private double bWidth;
    private String level;

    public ChartBarView(Context context,String level,String val) {
        super(context);

    }


    @Override
    protected void onDraw(Canvas canvas) {
    }
}
