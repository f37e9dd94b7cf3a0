/*
 * Displays the shop detail layout and nothing more: it binds no views and loads no data.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.app.Activity;
import android.os.Bundle;

public class BlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_activity);
    }

}
