/*
 * Runs a two-step screen: a single-shot barcode scan, or the manual fragment, identifies the shop,
 * and then showForm swaps the scan step for the receipt form. The form gathers a date from the
 * picker, an amount, and an optional photo from the camera app. The account dialog's OK validates
 * everything and opens a confirmation dialog. After confirmation, onAction joins the fields into
 * one text, encrypts it and posts it through DataManager. The answer arrives in onPostResponse,
 * which saves the account and shows the result fragment. Shop and applicant values live in fields
 * so that each later step can read what an earlier one set.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.CryptLib;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a receipt: the shop is verified by its QR code or its five-digit code, then the
 * receipt is filled in, confirmed in ReceiptDialog and sent to "receipt-submit".
 */
public class ReceiptRegisterSlideActivity extends BaseActivity implements ReceiptManualFragment.OnReceiptVerifyActionListener,
        AccountInputDialogFragment.OnActionClickListener, ReceiptDialog.OnReceiptDialogActionListener,
        ReceiptDialogFragment.OnActionClickListener, DataManager.OnConnectResponseListener, DatePickerDialog.OnDateSetListener {
    /**
     * Request code for the camera app; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_PHOTO = 1;
    private CompoundBarcodeView barcodeView;
    private View spinner, scan_step, receipt_form;
    private TextView shopname, get_date;
    private EditText cmoney;
    private ImageView photo;
    private ReceiptManualFragment receiptManualFragment;
    private AccountInputDialogFragment accountInputDialogFragment;
    /**
     * Set step by step: shopCode and shopName when the shop is verified, and cdate in onDateSet,
     * staying null until a date is picked, which blocks submission. name, phone and id_num are set
     * in onActionClickOK for use in onAction and onPostResponse.
     */
    private String shopCode, shopName, cdate, name, phone, id_num;
    /**
     * Path handed to the camera app; onActivityResult decodes the photo from this file rather than
     * from the returned intent.
     */
    private File photoFile;
    /**
     * Stays null when no photo was taken, in which case onAction sends an empty img value.
     */
    private Bitmap receiptImg;

    /**
     * decodeSingle delivers one result and then stops. Every path back to scanning must therefore
     * arm it again, as rescan and showForm(false) do.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            MediaPlayer.create(ReceiptRegisterSlideActivity.this, R.raw.beep).start();
            verifyShop(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Attached to the OK button of scan error dialogs, so dismissing one starts a new single scan.
     */
    private DialogInterface.OnClickListener rescan = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            barcodeView.decodeSingle(callback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_register_slide_activity);
        PreferencesUtils.createInstance(this);
        // s_date and e_date bound the consumption date.
        DataManager.getInstance().preloadData();
        // Only the camera permission is checked; when it is missing, storage is requested in the
        // same prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    DataManager.MY_PERMISSIONS_REQUEST_CAMERA);
        }
        initializeVariables();
    }

    private void initializeVariables() {
        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.INVISIBLE);
        scan_step = findViewById(R.id.scan_step);
        receipt_form = findViewById(R.id.receipt_form);
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        // Arms the first scan as soon as the views exist.
        barcodeView.decodeSingle(callback);
        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.manual_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner is paused while the manual fragment covers it; onCloseView resumes
                // it.
                barcodeView.pause();
                receiptManualFragment = new ReceiptManualFragment();
                receiptManualFragment.mListener = ReceiptRegisterSlideActivity.this;
                getSupportFragmentManager().beginTransaction().add(R.id.receipt_slide_main_container, receiptManualFragment).commit();
            }
        });
        shopname = (TextView) findViewById(R.id.shopname);
        get_date = (TextView) findViewById(R.id.get_date);
        get_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                // The picker is bounded by the s_date and e_date that preloadData loads, and it
                // reports back through onDateSet.
                datePickerFragment.start_date_s = DataManager.getInstance().s_date;
                datePickerFragment.end_date_s = DataManager.getInstance().e_date;
                datePickerFragment.callBack = ReceiptRegisterSlideActivity.this;
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });
        cmoney = (EditText) findViewById(R.id.cmoney);
        photo = (ImageView) findViewById(R.id.photo);
        ((Button) findViewById(R.id.photo_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        // The account input fragment is added once at start-up; its OK leads to onActionClickOK
        // with the entered details.
        accountInputDialogFragment = new AccountInputDialogFragment();
        accountInputDialogFragment.mListener = this;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, accountInputDialogFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera resumes only while the scan step shows, so coming back from the camera app to
        // the form does not restart scanning.
        if (scan_step.getVisibility() == View.VISIBLE) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * true shows the form and pauses the camera. false brings back the scan step and arms a new
     * single decode before resuming, since the last one has already fired.
     */
    private void showForm(boolean show) {
        scan_step.setVisibility(show ? View.GONE : View.VISIBLE);
        receipt_form.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            barcodeView.pause();
        } else {
            barcodeView.decodeSingle(callback);
            barcodeView.resume();
        }
    }

    /**
     * Takes a certified-shop link as ScanCode does (prefix/year/code) and checks year and code
     * with "cert-receipt-check-qrcode".
     */
    private void verifyShop(String link) {
        // The pattern is anchored at the start but not at the end. For the link prefix followed by
        // "/1234/56789/x", find() succeeds with group 2 "/1234" and group 3 "/56789", each keeping
        // its slash.
        Matcher m = Pattern.compile("^(https://www\\.consumer\\.gov\\.mo/mobile/api/shop/qrcode)(/[0-9]{4})(/[0-9]{5})").matcher(link);
        if (!m.find()) {
            showMessage(getString(R.string.MSG_WRONG_QRCODE), rescan);
            return;
        }
        spinner.setVisibility(View.VISIBLE);
        // The two groups are appended as path segments, giving the check URL + "/1234/56789"
        // followed by the sid and lan query.
        String url = DataManager.getInstance().getPorperty("cert-receipt-check-qrcode") + m.group(2) + m.group(3)
                + "?sid=" + DataManager.SID + "&lan=" + DataManager.getInstance().getLanguage(this);
        Bridge.get(url)
                .request(new Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {
                        // The spinner is hidden first, on every answer, before any outcome is
                        // shown.
                        spinner.setVisibility(View.INVISIBLE);
                        try {
                            // e is not checked. Any exception while reading or parsing the answer
                            // falls into the generic catch, which shows the connection message and
                            // offers a rescan.
                            JSONObject object = response.asJsonObject();
                            // Verification needs success equal to "1", ignoring case, and a
                            // non-empty data array; only the first shop in that array is used.
                            if (object.getString("success").equalsIgnoreCase("1") && object.getJSONArray("data").length() > 0) {
                                JSONObject shop = object.getJSONArray("data").getJSONObject(0);
                                onShopVerified(shop.getString("ShopCode"), shop.getString("name"));
                            } else {
                                showMessage(getString(R.string.MSG_VERIFY_FAIL), rescan);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            showMessage(getString(R.string.MSG_CONNECTION_ERROR_TRY), rescan);
                        }
                    }
                });
    }

    /**
     * Shared by the QR path and the manual path; the name is shown with the verified suffix before
     * the form appears.
     */
    private void onShopVerified(String code, String name) {
        shopCode = code;
        shopName = name;
        shopname.setText(name + getString(R.string.MSG_ISVERIFY));
        showForm(true);
    }

    @Override
    public void onSuccessVerify(Object object) {
        // The manual fragment is removed before the form replaces the scan step.
        getSupportFragmentManager().beginTransaction().remove(receiptManualFragment).commit();
        Shop shop = (Shop) object;
        onShopVerified(shop.getShopCode(), shop.getName());
    }

    /**
     * Nothing is removed here, so after a failed check the manual fragment stays on screen.
     */
    @Override
    public void onFailVerify() {
    }

    @Override
    public void onCloseView() {
        getSupportFragmentManager().beginTransaction().remove(receiptManualFragment).commit();
        // Only resumes the camera; no new single decode is armed here.
        barcodeView.resume();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at 0, so month 0 is written as "01". Locale.ENGLISH keeps the
        // digits ASCII in the year-month-day text.
        cdate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month + 1, dayOfMonth);
        get_date.setText(cdate);
    }

    private void takePhoto() {
        // The factory picks the album folder by SDK level. The file name is the current time in
        // milliseconds, so each photo gets a new file.
        AlbumStorageDirFactory factory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new FroyoAlbumDirFactory() : new BaseAlbumDirFactory();
        File dir = factory.getAlbumStorageDir("receipt");
        dir.mkdirs();
        photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to photoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of each side, which is a sixteenth of the
            // pixels: 4000x3000 becomes 1000x750.
            options.inSampleSize = 4;
            receiptImg = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
            photo.setImageBitmap(receiptImg);
        }
    }

    @Override
    public void onActionClickOK(String name, String phone, String id_num) {
        // Submission needs all three account fields valid, a picked date and a non-empty amount.
        // Otherwise a message with no action is shown and nothing is stored.
        if (!accountInputDialogFragment.nameValidate() || !accountInputDialogFragment.phoneValidate()
                || !accountInputDialogFragment.idValidate() || cdate == null || cmoney.getText().length() == 0) {
            showMessage(getString(R.string.MSG_FILL_ALL), null);
            return;
        }
        // Kept in fields because onAction and onPostResponse run later and read these fields
        // rather than the dialog.
        this.name = name;
        this.phone = phone;
        this.id_num = id_num;
        ReceiptDialog receiptDialog = new ReceiptDialog(this, this, name, phone, id_num, cdate, cmoney.getText().toString(), shopName, "");
        // The dialog is its own click listener for both of its buttons.
        receiptDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BTN_OK), receiptDialog);
        receiptDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.BTN_CAN), receiptDialog);
        receiptDialog.show();
    }

    @Override
    public void onActionClickCancel() {
        // Cancel goes back to scanning with a fresh decode armed. The verified shop fields keep
        // their values until the next verification.
        showForm(false);
    }

    @Override
    public void onAction() {
        spinner.setVisibility(View.VISIBLE);
        String img = "";
        if (receiptImg != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80; NO_WRAP keeps the Base64 text on one line inside the joined
            // field.
            receiptImg.compress(Bitmap.CompressFormat.JPEG, 80, out);
            img = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        // One text made of key=value pairs joined by '|' in a fixed order, with img last; this
        // whole text is what gets encrypted.
        String params = "shopcode=" + shopCode + "|name=" + name + "|phone=" + phone + "|id_num=" + id_num
                + "|cdate=" + cdate + "|cmoney=" + cmoney.getText() + "|img=" + img;
        String encryptedString = "";
        try {
            // The key text is the first 32 hex characters of a SHA-256 hash, which fills fit's 32
            // bytes exactly; the iv text is fitted to 16 bytes. If encryption throws, the empty
            // string is posted.
            encryptedString = new CryptLib().encrypt(params, CryptLib.SHA256("ENCRYPTION_KEY", 32), "ENCRYPTION_IV");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String lang = DataManager.getInstance().getLanguage(this);
        // Setting cListener before POST routes DataManager's answer to onPostResponse.
        DataManager.getInstance().cListener = this;
        DataManager.getInstance().POST(DataManager.getInstance().getUpdateURLByKey("receipt-submit", Arrays.asList(lang), new HashMap()), encryptedString);
    }

    @Override
    public void onPostResponse(String result) {
        spinner.setVisibility(View.INVISIBLE);
        try {
            JSONObject object = new JSONObject(result);
            // Any success value other than "1", ignoring case, shows the server's own error text
            // and stops.
            if (!object.getString("success").equalsIgnoreCase("1")) {
                showMessage(object.getString("error"), null);
                return;
            }
            JSONObject data = object.getJSONObject("data");
            // Kept the way MyAccountActivity reads the accounts: "name|phone|id_num" in "account".
            Set<String> accounts = new HashSet<String>();
            // Stored accounts are copied into a new set and the current one is added. Because it
            // is a set, a repeated name|phone|id_num does not appear twice.
            Set<String> fromFile = PreferencesUtils.getStringSet("account");
            if (fromFile != null) {
                accounts.addAll(fromFile);
            }
            accounts.add(name + "|" + phone + "|" + id_num);
            PreferencesUtils.removeKey("account");
            PreferencesUtils.putStringSet("account", accounts);

            ReceiptDialogFragment receiptDialogFragment = new ReceiptDialogFragment();
            receiptDialogFragment.code = data.getString("Code");
            receiptDialogFragment.shopName = data.getString("Shopname");
            receiptDialogFragment.owner = getString(R.string.RD_LABEL_OWNER) + "  " + name;
            // The phone is shown as "****" followed by everything from index 4, so "12345678"
            // becomes "****5678".
            receiptDialogFragment.phone = getString(R.string.RD_LABEL_PHONE) + "  ****" + phone.substring(4);
            receiptDialogFragment.id_num = getString(R.string.RD_LABEL_ID) + "  ****" + id_num;
            receiptDialogFragment.cdate = getString(R.string.RD_LABEL_CDATE) + "  " + cdate;
            receiptDialogFragment.cmoney = getString(R.string.RD_LABEL_CMONEY) + "  $" + cmoney.getText();
            receiptDialogFragment.receiptImg = receiptImg;
            receiptDialogFragment.mListener = this;
            // The result fragment is added over the main container with this activity as its
            // listener.
            getSupportFragmentManager().beginTransaction().add(R.id.receipt_slide_main_container, receiptDialogFragment).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(getString(R.string.MSG_CONNECTION_ERROR_TRY), null);
        }
    }

    @Override
    public void onActionClickOK() {
        finish();
    }

    /**
     * The dialogs cannot be cancelled, so only OK closes them. With a null listener, OK just
     * dismisses; otherwise it also runs that action, such as rescan.
     */
    private void showMessage(String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.BTN_OK), ok).show();
    }
}
