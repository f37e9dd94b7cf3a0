/*
 * Intro screen of the scan flow: the start button opens QRQSScanActivity for a result, and the
 * back button closes. When the scan reports ACT_RESULT_QRQSSCAN, this screen finishes and opens
 * the game page only if the result says the code was verified.
 */
package mo.gov.consumer.cc_certifiedshop.QRQS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mo.gov.consumer.cc_certifiedshop.R;

public class QRQSPreScanActivity extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrqs_pre_scan_activity);


        // init views
        findViewById(R.id.btn_start_scan).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        reloadContent();


    }

    public void reloadContent() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_start_scan) {
            Intent i = new Intent(getApplicationContext(), QRQSScanActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, QRQSAgent.ACT_REQUEST_QRQSSCAN);
        } else if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan closed by its cancel button sets no result, so it arrives as RESULT_CANCELED (0)
        // and this screen stays open.
        if (requestCode == QRQSAgent.ACT_REQUEST_QRQSSCAN && resultCode == QRQSAgent.ACT_RESULT_QRQSSCAN) {
            finish() ;
            // Every result path in QRQSScanActivity puts is_verify, so the extra is present; a
            // value of 0 just closes this screen.
            if (data.getStringExtra("is_verify").equals(QRQSAgent.FLAG_IS_VERIFY_QRCODE)) {
                Intent i = new Intent(getApplicationContext(), QRQSGameActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }
}
