/*
 * Shows a promotional poster and four buttons that lead to the receipt detail, the registration
 * slides, the user's account or back out of the screen. The launching intent sets two things. Its
 * "expired" extra chooses how the join button looks and whether it reacts. Its "type" extra
 * chooses whether a countdown closes the screen on its own. Each navigation helper cancels a
 * running countdown before starting the next activity. The agreement callbacks remove the
 * agreement fragment, then either open registration or finish.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class ReceiptMainActivity extends BaseActivity implements ReceiptAgreementFragment.OnActionClickListener {
    ReceiptAgreementFragment receiptAgreementFragment;
    /**
     * Created only when the "type" extra is 1 and null otherwise, which is why every navigation
     * helper checks it for null before cancelling.
     */
    private CountDownTimer timer;
    /**
     * Seconds shown on the countdown label; it starts at 5 and is lowered after each tick is
     * drawn.
     */
    private int count = 5;
    private TextView mCountDownLabel;

    private ImageLoader mImageLoader;
    private NetworkImageView poster;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_main);

        // prepare the RequestQueue
        mRequestQueue = Volley.newRequestQueue(getBaseContext());

        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts each entry as 1, so this cache holds at most ten
            // bitmaps keyed by URL before evicting the least recently used.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
        // Get the NetworkImageView that will display the image.
        poster = (NetworkImageView) findViewById(R.id.poster);
        // The poster URL comes from the DataManager property "receipt-promote-poster", and the
        // image is fetched through the queue and cache built above.
        poster.setImageUrl(DataManager.getInstance().getPorperty("receipt-promote-poster"), mImageLoader);

        Button button0 = (Button) findViewById(R.id.button0);
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDetailActivity();
            }
        });
        final Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMyReceiptActivity();
            }
        });
        Button button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // With 1 the join button shows the end text in grey and gets no listener, so tapping it
        // does nothing. With 0 it shows the join text and opens registration. Any other value
        // leaves the button as the layout defines it.
        int expired = getIntent().getIntExtra("expired", 0);
        if (expired == 1) {
            button1.setText(R.string.BTN_END);
            button1.setTextColor(Color.rgb(100, 100, 100));
        } else {
            if (expired == 0) {
                button1.setText(R.string.BTN_JOIN);
                button1.setTextColor(Color.rgb(40, 40, 40));
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startJoinActivity();
                    }
                });
            }
        }
        mCountDownLabel = (TextView) findViewById(R.id.count_down);
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            // Six seconds with one-second ticks: the first tick paints "5" plus the seconds
            // string, then 4, 3 and so on, and onFinish closes the activity.
            timer = new CountDownTimer(6000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    mCountDownLabel.setText(count+getString(R.string.SECOND));
                    count--;
                }

                @Override
                public void onFinish() {
                    finish();
                }
            }.start();
        } else {
            // Without the countdown the label is blanked so no leftover layout text shows.
            mCountDownLabel.setText("");
        }
    }
    /**
     * Each helper cancels the countdown first; otherwise onFinish would still call finish() on
     * this screen while the user is in the next activity, and the screen would be gone on return.
     */
    protected void startDetailActivity(){
        if (timer != null) {
            timer.cancel();
            mCountDownLabel.setVisibility(View.INVISIBLE);
        }
        startActivity(new Intent(getApplicationContext(), ReceiptDetailActivity.class));
    }
    protected void startJoinActivity(){
        if (timer != null) {
            timer.cancel();
            mCountDownLabel.setVisibility(View.INVISIBLE);
        }
        startActivity(new Intent(getApplicationContext(), ReceiptRegisterSlideActivity.class));
    }
    protected void startMyReceiptActivity(){
        if (timer != null) {
            timer.cancel();
            mCountDownLabel.setVisibility(View.INVISIBLE);
        }
        startActivity(new Intent(getApplicationContext(), MyAccountActivity.class));
    }

    @Override
    public void onActionClickAgree() {
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is removed before registration starts so it is no longer shown when the
        // user comes back here.
        manager.beginTransaction().remove(receiptAgreementFragment).commit();
        startActivity(new Intent(getApplicationContext(), ReceiptRegisterSlideActivity.class));
    }

    @Override
    public void onActionClickNotAgree() {
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is removed, then the whole screen closes, since the user declined.
        manager.beginTransaction().remove(receiptAgreementFragment).commit();
        finish();
    }
}
