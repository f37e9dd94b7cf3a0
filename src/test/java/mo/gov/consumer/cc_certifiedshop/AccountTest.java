/*
 * Exercises the account and receipt screens under Robolectric. Saved accounts live in the
 * "account" preference as a string set of name|phone|id entries. The tests drive
 * MyAccountActivity, MyReceiptActivity and ReceiptDialogActivity by reading list rows, tapping
 * them and following the started intents. Each test clears the saved accounts first, and the list
 * assertions wait through TestSupport.waitFor because rows only appear after the server answers.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.Receipt.AccountInputDialogFragment;
import mo.gov.consumer.cc_certifiedshop.Receipt.MyAccountActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.MyReceiptActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptDialogActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Each entry joins name, phone and ID number with '|', the form the account screen stores and
     * later splits into three intent values.
     */
    private static final String CHAN = "陳大文|66123456|1234", MARIA = "Maria Santos|62888888|5678";

    @Before
    public void setUp() {
        // The preferences singleton must exist before removeKey, and removing "account" makes
        // every test start with no saved account.
        PreferencesUtils.createInstance(RuntimeEnvironment.getApplication());
        PreferencesUtils.removeKey("account");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the list to hold count rows and gives each row's name with its draws. */
    private static Map<String, String> rows(MyAccountActivity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.fragment_receipt_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < count; i++) {
            View cell = list.getAdapter().getView(i, null, list);
            rows.put(text(cell, R.id.name), text(cell, R.id.numofdraw));
        }
        return rows;
    }

    private static void typeAccount(MyAccountActivity activity, String name, String phone, String id) {
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) form.findViewById(R.id.name_input)).setText(name);
        ((EditText) form.findViewById(R.id.phone_input)).setText(phone);
        ((EditText) form.findViewById(R.id.id_num_input)).setText(id);
        // Clicking OK submits the typed account, which the account screen then checks with the
        // server before keeping it.
        form.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void savedAccountsShowTheirDrawsAndOpenTheirReceipts() {
        PreferencesUtils.putStringSet("account", new HashSet<>(Arrays.asList(CHAN, MARIA)));
        MyAccountActivity accounts = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // the server answers the encrypted accounts with a count per index; each lands on its own row
        Map<String, String> expected = new HashMap<>();
        expected.put("陳大文", "2");
        expected.put("Maria Santos", "1");
        assertEquals(expected, rows(accounts, 2));

        ListView list = (ListView) accounts.findViewById(R.id.fragment_receipt_list);
        // Finds the row of the first account, since a set gives no fixed row order; for example,
        // if row 0 holds the other name, the tap goes to row 1.
        int chan = text(list.getAdapter().getView(0, null, list), R.id.name).equals("陳大文") ? 0 : 1;
        list.performItemClick(null, chan, chan);
        Intent next = shadowOf(accounts).getNextStartedActivity();
        // The tapped row hands its account on as a three-item list in the order name, phone, ID
        // number.
        assertEquals(Arrays.asList("陳大文", "66123456", "1234"), next.getStringArrayListExtra("account"));

        // the receipt list comes back encrypted and is read in the app; refresh reloads, not adds
        MyReceiptActivity mine = Robolectric.buildActivity(MyReceiptActivity.class, next).setup().get();
        // Only the last four digits of the phone are shown: 66123456 becomes ****3456.
        assertEquals(mine.getString(R.string.RD_LABEL_PHONE) + " ****3456", text(mine.getWindow().getDecorView(), R.id.p_phone));
        ListView receipts = (ListView) mine.findViewById(R.id.fragment_receipt_list);
        TestSupport.waitFor(() -> receipts.getAdapter().getCount() == 2);
        mine.findViewById(R.id.btn_refresh).performClick();
        // Waiting for the spinner to hide means the reload has finished, so the count read next is
        // the count after the refresh.
        TestSupport.waitFor(() -> !mine.findViewById(R.id.load_spinner).isShown());
        assertEquals(2, receipts.getAdapter().getCount());
        View first = receipts.getAdapter().getView(0, null, receipts);
        assertEquals("202600001", text(first, R.id.code));
        assertEquals("2026-03-02 14:30", text(first, R.id.get_date));
        // the decrypted receipts (names, phones, ID numbers) stay out of the system log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("66123456")));

        receipts.performItemClick(first, 0, 0);
        Intent dialog = shadowOf(mine).getNextStartedActivity();
        ReceiptDialogActivity shown = Robolectric.buildActivity(ReceiptDialogActivity.class, dialog).setup().get();
        View v = shown.getWindow().getDecorView();
        assertEquals("202600001", text(v, R.id.code));
        assertEquals("好味茶餐廳", text(v, R.id.shopname));
        // The dialog puts two spaces between label and value, while the receipt screen header uses
        // one.
        assertEquals(shown.getString(R.string.RD_LABEL_OWNER) + "  陳大文", text(v, R.id.owner));
        assertEquals(shown.getString(R.string.RD_LABEL_PHONE) + "  ****3456", text(v, R.id.phone));
        assertEquals(shown.getString(R.string.RD_LABEL_CMONEY) + "  $350", text(v, R.id.cmoney));
        v.findViewById(R.id.btn_cancel).performClick();
        // The cancel button closes the dialog activity rather than just hiding a view.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void addedAccountIsKeptOnlyWhenTheServerKnowsIt() {
        // no saved account: the input form opens by itself
        MyAccountActivity accounts = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // With no saved account the form is already open, so typing works without pressing add
        // first.
        typeAccount(accounts, "無此人", "60000000", "0000");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(accounts.getString(R.string.MSG_WRONG_ACCOUNT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A rejected account leaves the preference absent (null), not an empty set.
        assertNull(PreferencesUtils.getStringSet("account"));

        accounts.findViewById(R.id.btn_add).performClick();
        // Running the main looper lets the fragment transaction started by the add button finish,
        // so the form exists before typing.
        shadowOf(accounts.getMainLooper()).idle();
        typeAccount(accounts, "Maria Santos", "62888888", "5678");
        assertEquals("1", rows(accounts, 1).get("Maria Santos"));
        assertEquals(new HashSet<>(Arrays.asList(MARIA)), PreferencesUtils.getStringSet("account"));
        // After a known account is accepted, the form fragment is removed from the container.
        assertNull(accounts.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void accountInputMarksEachFieldByItsRule() {
        MyAccountActivity accounts = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        AccountInputDialogFragment input = (AccountInputDialogFragment) accounts.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        View form = input.getView();
        // Each row gives the field, the text typed and "1" if it should pass. For example, a
        // seven-digit phone, a phone with a space, a three-digit ID and an ID with a letter are
        // expected to fail.
        String[][] cases = {
                // field, text, accepted
                {"name", "陳大文", "1"}, {"name", "Maria Santos", "1"}, {"name", "", "0"}, {"name", "a.b", "0"},
                {"name", "x@y", "0"}, {"phone", "66123456", "1"}, {"phone", "6612345", "0"}, {"phone", "6612 345", "0"},
                {"id", "1234", "1"}, {"id", "123", "0"}, {"id", "12a4", "0"}};
        for (String[] c : cases) {
            int field = c[0].equals("name") ? R.id.name_input : c[0].equals("phone") ? R.id.phone_input : R.id.id_num_input;
            int mark = c[0].equals("name") ? R.id.name_check : c[0].equals("phone") ? R.id.phone_check : R.id.id_num_check;
            ((EditText) form.findViewById(field)).setText(c[1]);
            // Calls the fragment's validator directly on the typed text instead of submitting, so
            // only the one field's rule is checked.
            boolean ok = c[0].equals("name") ? input.nameValidate() : c[0].equals("phone") ? input.phoneValidate() : input.idValidate();
            assertEquals(c[0] + " " + c[1], c[2].equals("1"), ok);
            ImageView icon = (ImageView) form.findViewById(mark);
            // The mark is shown whether or not the text passes; only its picture tells the
            // outcome.
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(c[0] + " " + c[1], ok ? R.drawable.correct_b : R.drawable.alert,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
