/*
 * Walks the app from the welcome splash through the agreement and the start button to the home
 * screen. At each stop it prints the visible texts and page URLs of the view tree, giving a
 * readable walk-through instead of assertions.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher does and prints each screen:
 * mvn test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show("Welcome (splash)", welcome);
        // 2500 ms runs the main looper past the splash, so the agreement screen is what gets
        // printed next.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        show("Welcome (agreement)", welcome);

        welcome.findViewById(R.id.btn_agree).performClick();
        ShadowLooper.idleMainLooper();
        welcome.findViewById(R.id.start_btn).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The home activity is built from the intent the start button fired, so it receives the
        // same extras a real launch would.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        show("Home", main);
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is checked before ViewGroup, so a page prints as its last loaded URL and its
        // inner views are not walked.
        if (view instanceof WebView) {
            System.out.println(indent + "[page] " + TestSupport.lastUrl((WebView) view));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list of texts in layout
                // order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
