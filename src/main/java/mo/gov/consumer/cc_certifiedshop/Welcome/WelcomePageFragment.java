/*
 * An empty support-library Fragment that adds no behavior or layout of its own.
 */
package mo.gov.consumer.cc_certifiedshop.Welcome;

import android.support.v4.app.Fragment;

public class WelcomePageFragment extends Fragment{
}
