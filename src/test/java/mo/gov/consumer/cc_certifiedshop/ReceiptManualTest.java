/*
 * Tests the typed shop-code check against StubServer answers, both in its own activity and as a
 * fragment inside the registration flow. enter types a code, records the drawable that the sign
 * beside the field shows before the click, then clicks verify. waitForDialog polls until an alert
 * exists and returns its message. An accepted code either ends ReceiptManualActivity with
 * RESULT_OK and a Shop extra, or, in registration, replaces the fragment with the receipt form.
 * Refused or unreachable cases leave the screen open with a dialog. The last test marks server
 * paths down and ends the outage in finally.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptManualActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptManualFragment;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptRegisterSlideActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiptManualTest {

    /** Types the code and taps verify; returns the sign shown beside the field. */
    private static int enter(View screen, String code) {
        ((EditText) screen.findViewById(R.id.input_code)).setText(code);
        // The sign is read before verify is clicked, so it reflects the check on the typed text
        // alone. getCreatedFromResId gives the resource id the drawable was built from, which the
        // tests compare with R.drawable values.
        int sign = shadowOf(((ImageView) screen.findViewById(R.id.input_sign)).getDrawable()).getCreatedFromResId();
        screen.findViewById(R.id.verify_btn).performClick();
        return sign;
    }

    private static String waitForDialog() {
        // Server replies arrive asynchronously, so this polls until any alert exists. An alert
        // left over from an earlier step would satisfy it at once, which is why the second half of
        // the last test resets ShadowAlertDialog first.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void typedCodeHandsTheShopBack() {
        ReceiptManualActivity manual = Robolectric.buildActivity(ReceiptManualActivity.class).setup().get();
        // Waiting until the spinner is hidden lets the activity's first load finish before any
        // code is typed.
        TestSupport.waitFor(() -> manual.findViewById(R.id.load_spinner).getVisibility() == View.INVISIBLE);
        View screen = manual.getWindow().getDecorView();
        // correct_b is the sign shown for a well-formed five-digit code.
        assertEquals(R.drawable.correct_b, enter(screen, "20003"));
        TestSupport.waitFor(manual::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
        // The shop comes back as a Serializable under the key that DataManager defines for this
        // result.
        Shop shop = (Shop) shadowOf(manual).getResultIntent().getSerializableExtra(DataManager.RECEIPT_MANUAL_RESULT_IDENTIFIER);
        assertEquals("S1003", shop.getShopCode());
        assertEquals("海灣葡國餐", shop.getName());
    }

    @Test
    public void onlyFiveDigitCodesTheServerKnowsAreAccepted() {
        ReceiptManualActivity manual = Robolectric.buildActivity(ReceiptManualActivity.class).setup().get();
        TestSupport.waitFor(() -> manual.findViewById(R.id.load_spinner).getVisibility() == View.INVISIBLE);
        View screen = manual.getWindow().getDecorView();
        // A four-digit code, an empty code and a code with a letter each get the alert sign. The
        // spinner staying hidden shows that no request was started for them.
        for (String code : new String[]{"1234", "", "12a45"}) {
            assertEquals(code, R.drawable.alert, enter(screen, code));
            assertEquals(View.INVISIBLE, manual.findViewById(R.id.load_spinner).getVisibility());
        }
        // 99999 is well-formed but unknown to the stub server, so this failure comes from the
        // server's answer rather than the local check.
        enter(screen, "99999");
        assertEquals(manual.getString(R.string.MSG_VERIFY_FAIL), waitForDialog());
        assertFalse(manual.isFinishing());
        assertNull(shadowOf(manual).getResultIntent());
    }

    @Test
    public void manualFragmentInRegistrationVerifiesTheShop() {
        TestSupport.deviceReady();
        ReceiptRegisterSlideActivity register = Robolectric.buildActivity(ReceiptRegisterSlideActivity.class).setup().get();
        register.findViewById(R.id.manual_btn).performClick();
        // Fragment transactions are posted to the main looper, so the looper is idled before the
        // fragment is looked up.
        shadowOf(register.getMainLooper()).idle();
        ReceiptManualFragment manual = (ReceiptManualFragment) register.getSupportFragmentManager()
                .findFragmentById(R.id.receipt_slide_main_container);
        manual.getView().findViewById(R.id.back).performClick();
        shadowOf(register.getMainLooper()).idle();
        // The fragment's back button removes it from the activity.
        assertFalse(manual.isAdded());

        register.findViewById(R.id.manual_btn).performClick();
        shadowOf(register.getMainLooper()).idle();
        View screen = register.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container).getView();
        assertEquals(R.drawable.alert, enter(screen, "2000"));
        // A four-digit code is refused locally, with no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        enter(screen, "99999");
        assertEquals(register.getString(R.string.MSG_VERIFY_FAIL), waitForDialog());

        enter(screen, "20006");
        TestSupport.waitFor(() -> register.findViewById(R.id.receipt_form).getVisibility() == View.VISIBLE);
        assertEquals("明光電器" + register.getString(R.string.MSG_ISVERIFY),
                ((TextView) register.findViewById(R.id.shopname)).getText().toString());
        // After a successful check the manual fragment is removed, leaving the container empty.
        assertNull(register.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container));
    }

    @Test
    public void lostConnectionShowsTheErrorAndKeepsTheScreen() {
        // With the active-year query down, the screen must still finish its load, as the spinner
        // wait that follows shows.
        StubServer.setDown("getreceiptactivedyear");
        try {
            ReceiptManualActivity manual = Robolectric.buildActivity(ReceiptManualActivity.class).setup().get();
            TestSupport.waitFor(() -> manual.findViewById(R.id.load_spinner).getVisibility() == View.INVISIBLE);
            // With the code lookup path down, a valid code 20003 leads to the connection error
            // instead of MSG_VERIFY_FAIL.
            StubServer.setDown("/api/shop122/qrcode");
            enter(manual.getWindow().getDecorView(), "20003");
            assertEquals(manual.getString(R.string.MSG_CONNECTION_ERROR_TRY), waitForDialog());
            assertFalse(manual.isFinishing());

            TestSupport.deviceReady();
            ReceiptRegisterSlideActivity register = Robolectric.buildActivity(ReceiptRegisterSlideActivity.class).setup().get();
            register.findViewById(R.id.manual_btn).performClick();
            shadowOf(register.getMainLooper()).idle();
            View screen = register.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container).getView();
            // Clears the alert from the first half, so waitForDialog waits for the fragment's own
            // error.
            ShadowAlertDialog.reset();
            enter(screen, "20006");
            assertEquals(register.getString(R.string.MSG_CONNECTION_ERROR_TRY), waitForDialog());
            // The spinner is hidden again after the failed request.
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.load_spinner).getVisibility());
        } finally {
            // Placed in finally so it runs even when an assertion above fails; null is the value
            // these tests pass to end the outage.
            StubServer.setDown(null);
        }
    }
}
