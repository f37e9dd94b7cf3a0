/*
 * An empty Activity subclass that adds nothing to Activity's own behavior.
 */
package mo.gov.consumer.cc_certifiedshop.Home;

import android.app.Activity;

public class HomeActivity extends Activity {
}
