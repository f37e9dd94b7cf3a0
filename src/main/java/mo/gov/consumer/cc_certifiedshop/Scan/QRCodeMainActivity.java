/*
 * Runs a one-shot QR scan and hands the decoded text back to whichever activity started this one.
 * onCreate asks for the camera permission or, if it is already held, opens the scanner at once;
 * the permission answer either opens the scanner or closes the activity. The first decoded code is
 * fed into this activity's own onActivityResult as if another activity had returned it, which puts
 * the text into a result intent under "barcode" and finishes.
 */
package mo.gov.consumer.cc_certifiedshop.Scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.HashMap;
import java.util.List;

import mo.gov.consumer.cc_certifiedshop.R;

public class QRCodeMainActivity extends Activity{


    private HashMap<Integer, Boolean> isSelected;
    private static final int SCANNING_REQUEST_CODE = 1;
    /**
     * Request code for the camera permission. It has the same value as SCANNING_REQUEST_CODE, but
     * the two arrive in different callbacks, so they do not collide.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private ImageView mImageView;
    private TextView mTextView;
    private View pbProgress;
    /**
     * Result code sent back with a scan. Its value 1 differs from Activity.RESULT_OK (-1), so a
     * caller must compare against this field rather than RESULT_OK.
     */
    public static int RESULT_CODE_QRCODEMAIN = 1;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_quicksearch);

            // The scanner view can only open with camera access; when the permission is requested,
            // scanning waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                // Permission has already been granted
                openQCodeScaner();
            }

    }
    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            String[] permissions,
                                            int[] grantResults){
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // Only one permission is requested, so grantResults holds at most one entry. A
                // denial, or an interrupted request with empty results, closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openQCodeScaner();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //return from barcode scanner
            case SCANNING_REQUEST_CODE:
                // Only a success carries a scan. Any other code finishes without setResult, so the
                // caller receives the default canceled result.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // mTextView is assigned in openQCodeScaner, which runs before any scan can
                    // reach here, so the text shows on the scanner's status line just before the
                    // activity closes.
                    mTextView.setText(scanResult);
                    Intent intent = new Intent();
                    intent.putExtra("barcode",scanResult);
                    setResult(RESULT_CODE_QRCODEMAIN,intent);
                    finish();

                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds the scanner view, keeps its status line in mTextView, registers a callback for one
     * decode and then starts the camera with resume.
     */
    public void openQCodeScaner() {
        final CompoundBarcodeView barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        mTextView = barcodeView.getStatusView();
        // decodeSingle delivers only the first code it reads, so each call produces at most one
        // result.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // The text is handed on under "result", as onActivityResult reads a scan.
                barcodeView.pause();
                onActivityResult(SCANNING_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("result", result.getText()));
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        barcodeView.resume();
    }
}
