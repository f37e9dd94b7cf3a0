/*
 * A ViewGroup built from a context and a list of levels; the constructor keeps only the context,
 * and onLayout places no children.
 */
package mo.gov.consumer.cc_certifiedshop.Component;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ChartView extends ViewGroup {

    public ChartView(Context context, ArrayList levels) {
        super(context);
    }



    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

    }
}
