/*
 * Runs the launch screen. It shows a four-page welcome pager built from inflated layouts, a splash
 * overlay that fades after two seconds, a terms agreement step and a promotion check, and it
 * reports the GCM id as SlideActivity does. onCreate sets the language, builds the pager, starts
 * the GCM work when Google Play services is available, hides the start button and schedules
 * loadWelcome. When the fade begins, agreementCheck either shows the agreement fragment, whose
 * callbacks continue to promoteCheck or finish, or goes straight to promoteCheck. promoteCheck may
 * open the receipt screen and stores its outcome in DataManager's isPromote flag.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mo.gov.consumer.cc_certifiedshop.GCM.ServerUtilities;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptAgreementFragment;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptMainActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements ReceiptAgreementFragment.OnActionClickListener {
    private ViewPager mViewPager;
    /**
     * Page count the adapter reports; it must not exceed the number of views added to viewList, or
     * viewList.get would throw.
     */
    private static final int NUM_PAGES = 4;
    ArrayList<View> viewList;
    private View launch;
    private Button btn_start;
    /**
     * Holds the background app-server registration started from activeCount; it is cleared when
     * that task completes.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Kept so that the agree and not-agree callbacks remove the same fragment instance that
     * showAgreement added.
     */
    ReceiptAgreementFragment receiptAgreementFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done first, before any layout is inflated or any request URL is built from DataManager's
        // language.
        DataManager.getInstance().setSystemLanguage(WelcomeActivity.this);
        setContentView(R.layout.welcome_activity);
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        // Inflated without a parent so the adapter can add each view to the pager itself; a view
        // that already has a parent cannot be added again.
        View view1 = lf.inflate(R.layout.layout1, null);
        View view2 = lf.inflate(R.layout.layout2, null);
        View view3 = lf.inflate(R.layout.layout3, null);
        View view4 = lf.inflate(R.layout.layout4, null);

        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        MyPagerAdapter adapter = new MyPagerAdapter(viewList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);

        Button getstarted_btn = (Button) findViewById(R.id.start_btn);
        getstarted_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the main screen without finishing this one, so Back returns here.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
        // Called before the splash delay is scheduled, so the active-count request starts while
        // the launch overlay is still showing.
        checkGcmRegistrar();
        // Same view as getstarted_btn; it stays hidden until the splash delay ends or the
        // agreement is accepted.
        btn_start = (Button) findViewById(R.id.start_btn);
        launch = findViewById(R.id.launch);
        btn_start.setVisibility(View.INVISIBLE);
        PreferencesUtils.createInstance(this);
        loadWelcome();
    }
    @Override
    public void onResume(){
        super.onResume();
        Log.i("test", "=======onResume");
    }
    @Override
    public void onStart(){
        super.onStart();
        Log.i("test", "=========onStart");
    }
    @Override
    protected void onPause(){
        super.onPause();
        Log.i("test", "===========onPause");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops only the activity's reference; the adapter keeps its own reference to the same
        // views.
        viewList = null;
    }

    private void loadWelcome() {

        // Created on the UI thread, so it posts to the UI thread's looper and the delayed block
        // may touch views.
        Handler handler = new Handler();
        // Timeline: the overlay stays for 2000 ms and then fades over 500 ms, so it is gone about
        // 2.5 s after onCreate. The button and the agreement check come at the 2 s mark, as the
        // fade begins.
        handler.postDelayed(new Runnable() {
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setRepeatCount(0);
                // Keeps the overlay at zero alpha after the fade. onAnimationEnd also makes it
                // invisible, so it no longer covers the pager.
                alphaAnimation.setFillAfter(true);
                launch.setAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        launch.setVisibility(View.INVISIBLE);

                    }
                });
                alphaAnimation.startNow();
                // Shown first, then hidden again by showAgreement if the terms still need
                // accepting.
                btn_start.setVisibility(View.VISIBLE);
                agreementCheck();
            }
        }, 2000);
    }


    /**
     * Serves the pre-inflated views, so pages are never rebuilt; the page count comes from
     * NUM_PAGES rather than the list size.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private ArrayList<View> viewList;

        public MyPagerAdapter(ArrayList<View> views) {

            this.viewList = views;

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = viewList.get(position);

            // Each view is added when the pager asks for it and removed in destroyItem, so it has
            // no parent when it is requested again.
            container.addView(view);
            ImageView index_p;

            index_p = (ImageView) findViewById(R.id.index_p);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Chooses the next step from the stored agreement flag: if not agreed, the terms are shown; if
     * agreed, the promotion check runs directly.
     */
    private void agreementCheck() {
        if (!DataManager.checkAgree(WelcomeActivity.this)) {
            showAgreement();

        } else {
            showPromotion();
        }
    }

    private void showAgreement() {
        receiptAgreementFragment = new ReceiptAgreementFragment();
        // The listener is set on the fragment's field before commit, so its buttons call back into
        // this activity.
        receiptAgreementFragment.mListener = this;
        // Forwards this activity's launch extras unchanged; these are null when the intent carried
        // none.
        receiptAgreementFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, receiptAgreementFragment).commit();
        btn_start.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActionClickAgree() {
        // Removes the terms and records agreement through setAgree so that checkAgree passes
        // later. It then runs the promotion check and shows the start button.
        getSupportFragmentManager().beginTransaction().remove(receiptAgreementFragment).commit();
        DataManager.setAgree(WelcomeActivity.this);
        showPromotion();
        btn_start.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActionClickNotAgree() {
        // Declining closes the screen without calling setAgree, so checkAgree still fails and the
        // terms show again on the next launch.
        getSupportFragmentManager().beginTransaction().remove(receiptAgreementFragment).commit();
        finish();

    }

    private void showPromotion() {
        promoteCheck();
    }

    /**
     * Asks the cert-promote-hash endpoint whether a promotion is active; only the language is
     * sent, with no keyed parameters.
     */
    private void promoteCheck() {
        List<String> param_order = Arrays.asList(DataManager.getInstance().getLanguage(WelcomeActivity.this));
        HashMap<String, String> params = new HashMap<String, String>() {
        };
        Bridge.get(DataManager.getInstance().getUpdateURLByKey("cert-promote-hash", param_order, params)).request(new com.afollestad.bridge.Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                try {
                    JSONObject jSONObject = response.asJsonObject();
                    String promote = jSONObject.getString("promote");
                    // Only the exact string 1 opens the receipt screen with type 1, and any other
                    // value clears the flag. A JSON or Bridge error leaves the flag as it was.
                    if (promote.equals("1")) {
                        DataManager.getInstance().isPromote = true;
                        Intent intent = new Intent(getApplicationContext(), ReceiptMainActivity.class);
                        // If a ReceiptMainActivity is already in the task, the activities above it
                        // are closed instead of a second copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        DataManager.getInstance().isPromote = false;
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                } catch (BridgeException be) {
                    be.printStackTrace();
                }
            }
        });
    }

    /**
     * Same active-count flow as SlideActivity, except that a transport failure shows a short toast
     * and an already-registered id is only logged.
     */
    private void activeCount() {
        // Captured before the request. An empty id skips the app-server step in the callback but
        // is still sent as the token.
        final String regId = GCMRegistrar.getRegistrationId(this);
        List<String> param_order = Arrays.asList(DataManager.getInstance().getLanguage(WelcomeActivity.this));
        HashMap<String, String> params = new HashMap<String, String>() {
        };
        params.put("token", regId);

        Bridge.get(DataManager.getInstance().getUpdateURLByKey("shop-active-count", param_order, params)).request(new com.afollestad.bridge.Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                if (e != null) {
                    Toast.makeText(WelcomeActivity.this, "請檢查網路連線", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jSONObject = response.asJsonObject();
                    String success = jSONObject.getString("success");
                    if (success.equals("true")) {

                        final Context context = WelcomeActivity.this;
                        // Requested on every success reply, whether or not the app-server step
                        // below runs.
                        GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

                        if (!regId.equals("")) {
                            if (GCMRegistrar.isRegisteredOnServer(WelcomeActivity.this)) {
                                // Skips registration.
                                System.out.println("dev push already registered");
                            } else {
                                // Try to register again, but not in the UI thread.
                                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Blocking network call, so it runs off the UI thread. A
                                        // false result undoes the GCM registration.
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
        // Without Google Play services, none of the GCM checks or the active-count request run.
        int googleAPI = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (googleAPI != ConnectionResult.SUCCESS) {
            return;
        }

        checkNotNull("http://api.example/api/FCM", "SERVER_URL");
        checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
        // Make sure the device and the manifest are properly set up.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        // Reached only when both GCM checks return normally.
        activeCount();

    }

    /**
     * Only prints a notice to standard output when the reference is null. It never throws, so
     * checkGcmRegistrar continues either way.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            System.out.println("Please set the %1$s constant and recompile the app");
        }
    }
}
