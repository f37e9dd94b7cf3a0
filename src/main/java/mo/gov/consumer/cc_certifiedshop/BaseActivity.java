package mo.gov.consumer.cc_certifiedshop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.About.AboutActivity;
import mo.gov.consumer.cc_certifiedshop.Classify.ClassActivity;
import mo.gov.consumer.cc_certifiedshop.Favorite.FavoriteActivity;
import mo.gov.consumer.cc_certifiedshop.Map.Map_FragmentActivity;
import mo.gov.consumer.cc_certifiedshop.OtherApps.OtherAppsActivity;
import mo.gov.consumer.cc_certifiedshop.Scan.ScanCode;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

/**
 * Base for screens that have the slide-out menu. Every lookup uses findViewById, so subclasses
 * must call setupBaseView, and optionally setupQuestion, after their own setContentView.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private int _xDelta;
    private int _yDelta;
    private  Button btn_home;
    private  Button btn_scan;
    private  Button btn_map;
    private  Button btn_cat;
    private  Button btn_favor;
    private  Button btn_about;
    private  Button btn_app;

    public Button open;

    public View menu_container;
    public View qrqs_button;
    public View question_button;
    public ViewGroup mRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must be requested before setContentView
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks the network each time the screen returns from being stopped.
        DataManager.getInstance().checkNetwork(this);

    }


    /**
     * Both buttons are optional in the layout. When present, they start hidden and send their
     * clicks to onClick.
     */
    public void setupQuestion(){

        mRootLayout = (ViewGroup) findViewById(R.id.root);

        question_button = findViewById(R.id.question_button);
        if(question_button!=null){
            question_button.setVisibility(View.INVISIBLE);
            question_button.setOnClickListener(this);
        }

        qrqs_button = findViewById(R.id.qrqs_button);
        if(qrqs_button!=null){
            qrqs_button.setVisibility(View.INVISIBLE);
            qrqs_button.setOnClickListener(this);
        }

    }


    /**
     * Every id looked up here must exist in the subclass layout. A missing one makes
     * setOnClickListener throw NullPointerException.
     */
    public void setupBaseView(){
        menu_container=findViewById(R.id.menu_container);
        open = (Button) findViewById(R.id.open_menu);
        open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        Button close = (Button) findViewById(R.id.close_menu);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });

        btn_home = (Button) findViewById(R.id.f_home);
        btn_home.setOnClickListener(this);
        btn_scan = (Button) findViewById(R.id.f_scan);
        btn_scan.setOnClickListener(this);
        btn_map = (Button) findViewById(R.id.f_map);
        btn_map.setOnClickListener(this);
        btn_cat = (Button) findViewById(R.id.f_cat);
        btn_cat.setOnClickListener(this);
        btn_favor = (Button) findViewById(R.id.f_favor);
        btn_favor.setOnClickListener(this);
        btn_about = (Button) findViewById(R.id.f_about);
        btn_about.setOnClickListener(this);
        btn_app = (Button) findViewById(R.id.f_apps);
        btn_app.setOnClickListener(this);

    }

    /**
     * Reloads the labels from resources so they follow the current configuration, and resets their
     * text style.
     */
    public void updateLayout(){

        TextView l_home = (TextView) findViewById(R.id.l_f_home);
        TextView l_scan = (TextView) findViewById(R.id.l_f_scan);
        TextView l_map = (TextView) findViewById(R.id.l_f_map);
        TextView l_cat = (TextView) findViewById(R.id.l_f_cat);
        TextView l_fav = (TextView) findViewById(R.id.l_f_favorite);
        TextView l_abt = (TextView) findViewById(R.id.l_f_about);
        TextView l_app = (TextView) findViewById(R.id.l_f_apps);

        l_home.setText(R.string.L_F_HOME);
        l_scan.setText(R.string.L_F_SCAN);
        l_map.setText(R.string.L_F_MAP);
        l_cat.setText(R.string.L_F_CAT);
        l_fav.setText(R.string.L_F_FAVOR);
        l_abt.setText(R.string.L_F_ABOUT);
        l_app.setText(R.string.L_F_APPS);

        l_home.setTextAppearance(this, R.style.IT_L_FONT);
        l_scan.setTextAppearance(this, R.style.IT_L_FONT);
        l_map.setTextAppearance(this, R.style.IT_L_FONT);
        l_cat.setTextAppearance(this, R.style.IT_L_FONT);
        l_fav.setTextAppearance(this, R.style.IT_L_FONT);
        l_abt.setTextAppearance(this, R.style.IT_L_FONT);
        l_app.setTextAppearance(this, R.style.IT_L_FONT);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // open_menu already has its own listener from setupBaseView. This case only fires if
            // this activity is also registered as that view's listener.
            case R.id.open_menu:
                showMenu();
                break;
            case R.id.f_home:
                goToHome();
                break;
            case R.id.f_scan:
                goToScan();
                break;
            case R.id.f_map:
                goToMap();
                break;
            case R.id.f_cat:
                goToCat();
                break;
            case R.id.f_favor:
                goToFavor();
                break;
            case R.id.f_about:
                goToAbout();
                break;
            case R.id.f_apps:
                goToOtherApps();
                break;
            // Closes the current screen without setting a result code.
            case R.id.question_button:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Result codes 11 to 17 tell the caller which menu entry was chosen. Home starts nothing, so
     * control simply returns to the caller.
     */
    private void goToHome(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("edittextvalue","value_here");
        setResult(11,returnIntent);
        finish();
    }
    private void goToScan(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("edittextvalue","value_here");
        setResult(12,returnIntent);
        finish();
        // finish() only schedules this screen to close. The startActivity below still runs, and
        // CLEAR_TOP reuses an instance of the target already in the task.
        Intent mainIntent = new Intent(getApplicationContext(), ScanCode.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If set, and the activity being launched is already running in the current task, then instead of launching a new instance of that activity, all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent.
        startActivity(mainIntent);
    }
    private void goToMap(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("edittextvalue","value_here");
        setResult(13,returnIntent);
        finish();
        Intent mainIntent = new Intent(getApplicationContext(), Map_FragmentActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If set, and the activity being launched is already running in the current task, then instead of launching a new instance of that activity, all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent.
        startActivity(mainIntent);
    }
    private void goToCat(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("edittextvalue","value_here");
        setResult(14,returnIntent);
        finish();
        Intent mainIntent = new Intent(getApplicationContext(), ClassActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If set, and the activity being launched is already running in the current task, then instead of launching a new instance of that activity, all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent.
        startActivity(mainIntent);
    }
    private void goToFavor(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("edittextvalue","value_here");
        setResult(15,returnIntent);
        finish();
        Intent mainIntent = new Intent(getApplicationContext(), FavoriteActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If set, and the activity being launched is already running in the current task, then instead of launching a new instance of that activity, all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent.
        startActivity(mainIntent);
    }
    private void goToAbout(){
        Intent returnIntent = new Intent();
        // Unlike the entries above, no "edittextvalue" extra is added, so callers reading it for
        // codes 16 and 17 get null.
        setResult(16,returnIntent);
        finish();
        Intent mainIntent = new Intent(getApplicationContext(), AboutActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If set, and the activity being launched is already running in the current task, then instead of launching a new instance of that activity, all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent.
        startActivity(mainIntent);
    }
    private void goToOtherApps(){
        Intent returnIntent = new Intent();
        setResult(17,returnIntent);
        finish();
        Intent mainIntent = new Intent(getApplicationContext(), OtherAppsActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If set, and the activity being launched is already running in the current task, then instead of launching a new instance of that activity, all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent.
        startActivity(mainIntent);
    }

    private void hideMenu(){
        // Animates both translations back to 0 over 200 ms. The start values come from getX and
        // getY, which are layout position plus translation.
        final View menu_main = findViewById(R.id.menu);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator y = ObjectAnimator.ofFloat(menu_main,
                "translationY", menu_main.getY(), 0);
        ObjectAnimator x = ObjectAnimator.ofFloat(menu_main,
                "translationX", menu_main.getX(),0);
        set.playTogether(x,y);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(200);
        set.start();
    }

    private void showMenu(){

        float density = getResources().getDisplayMetrics().density;
        final View menu_main = findViewById(R.id.menu);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator y = ObjectAnimator.ofFloat(menu_main,
                "translationY", menu_main.getY(), 0);
        ObjectAnimator x = ObjectAnimator.ofFloat(menu_main,
                "translationX", menu_main.getX(),  density*184/2);
        set.playTogether(x,y);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(300);
        set.start();

    }

    /**
     * Dims the open-menu button to 40 percent opacity. unTransparentMenu below restores full
     * opacity.
     */
    public void transparentMenu(){
        View menu_main = findViewById(R.id.menu_open_btn);
        menu_main.setAlpha( (float) 0.4);
    }
    public void unTransparentMenu(){
        View menu_main = findViewById(R.id.menu_open_btn);
        menu_main.setAlpha( (float) 1);
    }

}
