/*
 * Walks the receipt registration screen through the stub server. It covers reading a shop code
 * from a scan or by hand, checking the form, taking a photo, confirming and registering, and then
 * finding the new receipt under the account lists. setUp clears the saved "account" set and
 * DataManager's s_date. open then waits until s_date becomes "2026/1/1", which the tests take as
 * the sign that the screen's receipt setting has loaded. message waits for a showing alert,
 * presses its OK button and returns its text, so each call both reads and dismisses one alert.
 * pickDate opens the date picker, sets a date and confirms it.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import mo.gov.consumer.cc_certifiedshop.Receipt.MyAccountActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.MyReceiptActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptRegisterSlideActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class ReceiptRegisterTest {

    private static final String SHOP_QR = "https://www.consumer.gov.mo/mobile/api/shop/qrcode/2016/";

    @Before
    public void setUp() {
        // PreferencesUtils is given the test application before its static removeKey and
        // putStringSet calls are used.
        PreferencesUtils.createInstance(RuntimeEnvironment.getApplication());
        PreferencesUtils.removeKey("account");
        // Emptying s_date makes the wait in open meaningful: the wait can pass only once this
        // screen's own load has set the value again.
        DataManager.getInstance().s_date = "";
        TestSupport.deviceReady();
    }

    private static ReceiptRegisterSlideActivity open() {
        ReceiptRegisterSlideActivity reg = Robolectric.buildActivity(ReceiptRegisterSlideActivity.class).setup().get();
        // Polls until the screen's receipt setting has filled s_date with the lottery's first day.
        TestSupport.waitFor(() -> "2026/1/1".equals(DataManager.getInstance().s_date));
        return reg;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the alert now showing, closed with its OK button. */
    private static String message() {
        // Requires the alert to be showing as well as present, because the latest dialog may be
        // one that was already closed.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK and waiting until the alert hides keeps the next message call from finding
        // this same alert still open.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !alert.isShowing());
        return shadowOf(alert).getMessage().toString();
    }

    private static void pickDate(ReceiptRegisterSlideActivity reg, int year, int month, int day) {
        reg.findViewById(R.id.get_date).performClick();
        shadowOf(reg.getMainLooper()).idle();
        // The picker is taken as the most recent dialog, so nothing else may open a dialog between
        // the click and this line.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the callers' 2 means March and 4 means May.
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(reg.getMainLooper()).idle();
    }

    @Test
    public void scannedShopReceiptIsRegisteredAndListedForItsAccount() throws Exception {
        // One account is saved first, so the test can check that the registered account is added
        // beside it and does not replace it.
        PreferencesUtils.putStringSet("account", new HashSet<>(Arrays.asList("陳大文|66123456|1234")));
        ReceiptRegisterSlideActivity reg = open();
        TestSupport.scan(reg, SHOP_QR + "20004");
        View form = reg.findViewById(R.id.receipt_form);
        TestSupport.waitFor(() -> form.getVisibility() == View.VISIBLE);
        // Once a shop is verified, the scan step is hidden and the form is shown.
        assertEquals(View.GONE, reg.findViewById(R.id.scan_step).getVisibility());
        assertEquals("杏香餅家" + reg.getString(R.string.MSG_ISVERIFY), text(form, R.id.shopname));

        // the date picker keeps to the lottery's range, as the server's receipt setting gives it
        pickDate(reg, 2026, 2, 15);
        // The picker's limits are read after it closes: its minimum is the start of 2026/1/1 and
        // its maximum the start of 2026/12/31.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("yyyy/M/d", Locale.ENGLISH);
        assertEquals(day.parse("2026/1/1").getTime(), picker.getDatePicker().getMinDate());
        assertEquals(day.parse("2026/12/31").getTime(), picker.getDatePicker().getMaxDate());
        assertEquals("2026-03-15", text(form, R.id.get_date));
        type(form, R.id.cmoney, "480");

        // the receipt photo, taken by the camera app into the file the code names
        form.findViewById(R.id.photo_btn).performClick();
        // The camera is started for a result, and its EXTRA_OUTPUT names the file the screen
        // expects the photo to be written to.
        Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("receipt", photo.getParentFile().getName());
        // Writes a 200 by 120 JPEG into that file in place of a real camera.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(reg).receiveResult(camera, ReceiptRegisterSlideActivity.RESULT_OK, null);
        // The preview bitmap is 50 pixels wide, not 200, so what is shown is a reduced copy of the
        // photo.
        assertEquals(50, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());

        type(form, R.id.name_input, "黃志強");
        type(form, R.id.phone_input, "63334444");
        type(form, R.id.id_num_input, "2468");
        form.findViewById(R.id.btn_ok).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("黃志強", text(shadowOf(confirm).getView(), R.id.owner));
        // The confirm dialog shows only the last four digits of the phone, 4444 from 63334444.
        assertEquals("4444", text(shadowOf(confirm).getView(), R.id.phone));
        assertEquals("2026-03-15", text(shadowOf(confirm).getView(), R.id.cdate));
        assertEquals("480", text(shadowOf(confirm).getView(), R.id.cmoney));
        assertEquals("杏香餅家", text(shadowOf(confirm).getView(), R.id.shopname));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The registration result appears as a fragment in the container once the server answers.
        TestSupport.waitFor(() -> reg.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container) != null);
        Fragment shown = reg.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container);
        String code = text(shown.getView(), R.id.code);
        // The receipt code is 2026 followed by five digits.
        assertTrue(code, code.matches("2026[0-9]{5}"));
        assertEquals("杏香餅家", text(shown.getView(), R.id.shopname));
        // The phone is masked as four asterisks followed by its last four digits.
        assertEquals(reg.getString(R.string.RD_LABEL_PHONE) + "  ****4444", text(shown.getView(), R.id.phone));
        assertEquals(reg.getString(R.string.RD_LABEL_CMONEY) + "  $480", text(shown.getView(), R.id.cmoney));
        // Each account is stored as name, phone and ID number joined by "|", and the new one sits
        // beside the existing entry.
        assertEquals(new HashSet<>(Arrays.asList("陳大文|66123456|1234", "黃志強|63334444|2468")),
                PreferencesUtils.getStringSet("account"));
        shown.getView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(reg.isFinishing());

        // the account now counts one draw, and its receipt list holds the new code
        MyAccountActivity accounts = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ListView list = (ListView) accounts.findViewById(R.id.fragment_receipt_list);
        // There is one row for each saved account. Their order is not fixed, so row picks
        // whichever row shows the new name.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        int row = text(list.getAdapter().getView(0, null, list), R.id.name).equals("黃志強") ? 0 : 1;
        View cell = list.getAdapter().getView(row, null, list);
        assertEquals("黃志強", text(cell, R.id.name));
        // One draw, for the single receipt just registered.
        assertEquals("1", text(cell, R.id.numofdraw));
        // Clicking the row starts MyReceiptActivity, and the intent it sent is then used to build
        // that activity.
        list.performItemClick(cell, row, row);
        Intent mine = shadowOf(accounts).getNextStartedActivity();
        MyReceiptActivity receipts = Robolectric.buildActivity(MyReceiptActivity.class, mine).setup().get();
        ListView codes = (ListView) receipts.findViewById(R.id.fragment_receipt_list);
        TestSupport.waitFor(() -> codes.getAdapter().getCount() == 1);
        // The list holds the same code that the result fragment showed.
        assertEquals(code, text(codes.getAdapter().getView(0, null, codes), R.id.code));
    }

    @Test
    public void wrongOrUnknownShopCodesAndIncompleteReceiptsAreRefused() throws Exception {
        ReceiptRegisterSlideActivity reg = open();
        // Same path as SHOP_QR but with the http scheme, which is refused as a wrong QR code.
        TestSupport.scan(reg, "http://www.consumer.gov.mo/mobile/api/shop/qrcode/2016/20004");
        assertEquals(reg.getString(R.string.MSG_WRONG_QRCODE), message());
        // The right form with an unknown number reaches the server and fails verification.
        TestSupport.scan(reg, SHOP_QR + "99999");
        assertEquals(reg.getString(R.string.MSG_VERIFY_FAIL), message());

        // the shop's 5-digit code typed by hand
        reg.findViewById(R.id.manual_btn).performClick();
        shadowOf(reg.getMainLooper()).idle();
        View manual = reg.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container).getView();
        type(manual, R.id.input_code, "99999");
        manual.findViewById(R.id.verify_btn).performClick();
        assertEquals(reg.getString(R.string.MSG_VERIFY_FAIL), message());
        type(manual, R.id.input_code, "20002");
        manual.findViewById(R.id.verify_btn).performClick();
        View form = reg.findViewById(R.id.receipt_form);
        TestSupport.waitFor(() -> form.getVisibility() == View.VISIBLE);
        assertEquals("金龍酒家" + reg.getString(R.string.MSG_ISVERIFY), text(form, R.id.shopname));
        // After the shop is verified by hand, the manual fragment is removed.
        assertNull(reg.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container));

        // a receipt missing its date, or with a short phone number, is not sent
        type(form, R.id.name_input, "黃志強");
        type(form, R.id.phone_input, "63334444");
        type(form, R.id.id_num_input, "2468");
        // Every field except the date is filled, which is still refused with MSG_FILL_ALL.
        type(form, R.id.cmoney, "99");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(reg.getString(R.string.MSG_FILL_ALL), message());
        pickDate(reg, 2026, 4, 1);
        // The date is now set, but a seven-digit phone gets the same refusal.
        type(form, R.id.phone_input, "6333444");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(reg.getString(R.string.MSG_FILL_ALL), message());
        // No result fragment appeared, so neither attempt was registered.
        assertNull(reg.getSupportFragmentManager().findFragmentById(R.id.receipt_slide_main_container));

        // cancel goes back to scanning
        form.findViewById(R.id.btn_cancel).performClick();
        // Cancel brings the scan step back.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.scan_step).getVisibility());
    }
}
