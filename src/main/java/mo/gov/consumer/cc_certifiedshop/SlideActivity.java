/*
 * Shows a four-page swipeable introduction and reports the device's GCM registration id to the
 * server, possibly registering it for push. onCreate wires the start button to close the activity
 * and runs the GCM checks and the active-count request. It then attaches a pager whose adapter
 * builds each page in code from parallel per-page arrays. A page-change listener swaps one
 * indicator image to match the page being scrolled.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mo.gov.consumer.cc_certifiedshop.GCM.ServerUtilities;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideActivity extends Activity {

    ViewPager viewPager;
    MyPagerAdapter myPagerAdapter;
    /**
     * Holds the app-server registration task started from the active-count callback; onPostExecute
     * sets it back to null once the task finishes.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide);

        Button getstarted_btn = (Button) findViewById(R.id.start_btn);
        getstarted_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes this activity, which returns the user to the activity beneath it
                // in the task.
                SlideActivity.this.finish();
            }
        });

        // Runs before the pager is set up. An exception from the GCM checks would stop onCreate
        // before the pager is attached.
        checkGcmRegistrar();

        //initialize viewpager
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);

        //indicator
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // One indicator drawable per page, indexed by page position 0 to 3. Its length has to
            // match the adapter's page count, or a later page would index past the end.
            int[] indicatorImages = new int[]{R.drawable.index1, R.drawable.index2, R.drawable.index3, R.drawable.index4};

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // onPageScrolled reports the left-most visible page. Swiping forward from page 0
                // to 1 keeps index 0 until page 1 settles, while swiping back from 1 to 0 switches
                // to index 0 at once. The lookup repeats on every scroll callback.
                ImageView index_p = (ImageView) findViewById(R.id.index_p);
                index_p.setImageResource(indicatorImages[i]);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

    }


    /**
     * Builds each page in code: a head icon, a bold caption and a content image stacked vertically
     * on a tinted background. Every per-page array is read by position, so each must hold
     * numberOfPages entries.
     */
    private class MyPagerAdapter extends PagerAdapter {

        int numberOfPages = 4;
        int[] contentImages = new int[]{R.drawable.content_1, R.drawable.content_2, R.drawable.content_3, R.drawable.content_4};
        int[] headIcons = new int[]{R.drawable.head_1, R.drawable.head_2, R.drawable.head_3, R.drawable.head_4};
        /**
         * The same RGB is used on every page, with alpha stepping down 255, 250, 240, 235, so
         * later pages are slightly more see-through.
         */
        int[] backgroundColors = new int[]{Color.argb(255, 255, 187, 5), Color.argb(250, 255, 187, 5), Color.argb(240, 255, 187, 5), Color.argb(235, 255, 187, 5)};
        int[] statements = new int[]{R.string.WEL_SCAN, R.string.WEL_MAP, R.string.WEL_CAT, R.string.WEL_FAVOR};

        @Override
        public int getCount() {
            return numberOfPages;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The object handed to the pager is the page view itself, so an identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // At density 1.5 and 2.75 the 45-unit icon becomes 67 and 123 pixels.
            float scale = getResources().getDisplayMetrics().density;

            //set button
            Button bottom_btn = (Button) findViewById(R.id.start_btn);
            // Relabels the activity's start button, which sits outside the pager, each time any
            // page is built.
            bottom_btn.setText(getResources().getString(R.string.BTN_START));

            //set head icon
            ImageView head_icon = new ImageView(SlideActivity.this);
            head_icon.setImageResource(headIcons[position]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (45 * scale), (int) (45 * scale));
            // Margins are also in density units: at density 2 the 20 and 10 unit margins become 40
            // and 20 pixels.
            layoutParams.setMargins(0, (int) (20 * scale), 0, (int) (10 * scale));
            layoutParams.gravity = Gravity.CENTER;
            head_icon.setLayoutParams(layoutParams);

            //set subject
            TextView statement = new TextView(SlideActivity.this);
            statement.setTextColor(Color.rgb(132, 116, 74));
            statement.setTextSize(16);
            statement.setTypeface(Typeface.DEFAULT_BOLD);
            statement.setText(getResources().getString(statements[position]));
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (40 * scale), 0, (int) (40 * scale), (int) (20 * scale));
            statement.setLayoutParams(layoutParams);

            //set content image
            ImageView content_image = new ImageView(SlideActivity.this);
            content_image.setImageResource(contentImages[position]);
            // Fixed height of 400 density units with the width taken from the image; at density 2
            // that is 800 pixels whatever the screen height.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (400 * scale));
            layoutParams.gravity = Gravity.CENTER;
            content_image.setLayoutParams(layoutParams);

            //put all views into linear layout
            LinearLayout linearLayout = new LinearLayout(SlideActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            android.view.ViewGroup.LayoutParams linearLayoutParams = new android.view.ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setBackgroundColor(backgroundColors[position]);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.addView(head_icon);
            linearLayout.addView(statement);
            linearLayout.addView(content_image);

            // The page must be added here and returned, because destroyItem later removes exactly
            // that object.
            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem returns a LinearLayout for every position.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Sends the current GCM registration id to the active-count endpoint. On a success reply it
     * requests GCM registration, and when an id exists that the app server does not yet know, it
     * registers that id with the app server in the background.
     */
    private void activeCount() {
        // Read once before the request, and the callback uses this captured value. On a device
        // with no id yet, the empty string is sent and the app-server step is skipped.
        final String regId = GCMRegistrar.getRegistrationId(this);
        // The language is the only ordered parameter used to build the URL; the token goes in the
        // keyed parameters.
        List<String> param_order = Arrays.asList(DataManager.getInstance().getLanguage(SlideActivity.this));
        HashMap<String, String> params = new HashMap<String, String>() {};
        params.put("token", regId);

        Bridge.get(DataManager.getInstance().getUpdateURLByKey("shop-active-count", param_order, params)).request(new Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                // A transport failure is only logged; no retry and no registration attempt follow.
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                try {
                    JSONObject jSONObject = response.asJsonObject();
                    String success = jSONObject.getString("success");
                    // Compared as a string, so only the exact text true counts. A missing success
                    // key throws JSONException, which is logged below.
                    if(success.equals("true")){

                        final Context context = SlideActivity.this;
                        // Requested on every success reply, independent of the app-server check
                        // that follows.
                        GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

                        if (!regId.equals("") && !GCMRegistrar.isRegisteredOnServer(SlideActivity.this)) {
                            // Try to register again, but not in the UI thread.
                            mRegisterTask = new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Blocking network call, so it runs off the UI thread. A false
                                    // result undoes the GCM registration.
                                    boolean registered = ServerUtilities.register(context, regId);
                                    // Registering with the app server failed, so
                                    // unregister the device from GCM.
                                    if (!registered) {
                                        GCMRegistrar.unregister(context);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    mRegisterTask = null;
                                }

                            };
                            // The three nulls fill the varargs of execute; the task takes no
                            // input.
                            mRegisterTask.execute(null, null, null);
                        }
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                } catch (BridgeException be) {
                    be.printStackTrace();
                }
            }
        });
    }

    /***********************
     * GCM Registration
     ********************/
    private void checkGcmRegistrar() {

        checkNotNull("http://api.example/api/FCM", "SERVER_URL");
        checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
        // Make sure the device and the manifest are properly set up.
        GCMRegistrar.checkDevice(this);
        // activeCount is reached only when both GCM checks return normally.
        GCMRegistrar.checkManifest(this);
        activeCount();

    }

    /**
     * Only prints a notice to standard output when the reference is null. It never throws, so the
     * caller carries on either way.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            System.out.println("Please set the %1$s constant and recompile the app");
        }
    }
}
