/*
 * Builds the home screen, then asks the server once per promotion key whether the question and
 * QRQS promotions are on. Each positive answer shows that promotion's button and adds its fragment
 * to the shared fragment container. The fragments report back through the delegate methods here,
 * which swap the question promotion for the question fragment, open the scan or draw screens, or
 * open other screens from hints. The menu container is hidden while a question is open and shown
 * when it closes, and onResume restores that state from DataManager's isOpenQuestion.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mo.gov.consumer.cc_certifiedshop.Classify.ClassActivity;
import mo.gov.consumer.cc_certifiedshop.OtherApps.OtherAppsActivity;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSMyDrawActivity;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSPreScanActivity;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSPromotionFragment;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionFragment;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionPromotionFragment;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONException;

/**
 * Home screen opened by WelcomeActivity: the home page, the slide menu, and the question and QRQS
 * promotions when the server switches them on.
 */
public class MainActivity extends BaseActivity implements QRQSPromotionFragment.QRQSPromotionFragmentDelegate,
        QuestionPromotionFragment.QuestionPromotionFragmentDelegate, QuestionFragment.QuestionFragmentDelegate {

    /**
     * Each field holds the latest fragment of its kind. Each stays null until its first open and
     * is replaced by a new instance, not reused, on every later open.
     */
    QRQSPromotionFragment qrqsPromotionFragment;
    QuestionPromotionFragment questionPromotionFragment;
    QuestionFragment questionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setupBaseView();
        setupQuestion();

        DataManager.getInstance().setVersion(getApplication());
        DataManager.getInstance().preloadData();
        // The two checks run independently and their answers may arrive in either order.
        promoteCheck("cert-question-promote-hash");
        promoteCheck("cert-qrqs-promote-hash");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the menu hidden on return while a question is open, the same state that
        // openQuestion sets.
        menu_container.setVisibility(DataManager.getInstance().isOpenQuestion ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Same kind of request as WelcomeActivity.promoteCheck, for the given key; "1" shows the promotion and its button.
     */
    private void promoteCheck(final String key) {
        // The URL is built from the key, with the current language as its only ordered parameter
        // and no named ones.
        List<String> param_order = Arrays.asList(DataManager.getInstance().getLanguage(MainActivity.this));
        Bridge.get(DataManager.getInstance().getUpdateURLByKey(key, param_order, new HashMap<String, String>())).request(new Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // Only the exact text "1" turns a promotion on. The flag is stored in
                    // DataManager either way, so a "0" clears an earlier true.
                    boolean promote = response.asJsonObject().getString("promote").equals("1");
                    // Any key other than the question key is handled as the QRQS key.
                    if (key.equals("cert-question-promote-hash")) {
                        DataManager.getInstance().isQuestionPromote = promote;
                        if (promote) {
                            question_button.setVisibility(View.VISIBLE);
                            openQuestionPromotion();
                        }
                    } else {
                        DataManager.getInstance().isQRQSPromote = promote;
                        if (promote) {
                            qrqs_button.setVisibility(View.VISIBLE);
                            openQRQS();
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

    private void openQuestionPromotion() {
        questionPromotionFragment = new QuestionPromotionFragment();
        questionPromotionFragment.delegate = this;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, questionPromotionFragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qrqs_button) {
            // The isAdded check keeps a second tap from stacking another promotion fragment while
            // one is already shown.
            if (!qrqsPromotionFragment.isAdded()) {
                openQRQS();
            }
        } else if (v.getId() == R.id.question_button) {
            // Once the question fragment exists, it is only made visible again, keeping its state,
            // rather than reopening the promotion.
            if (questionFragment != null) {
                questionFragment.getView().setVisibility(View.VISIBLE);
            } else if (!questionPromotionFragment.isAdded()) {
                openQuestionPromotion();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void openQRQS() {
        qrqsPromotionFragment = new QRQSPromotionFragment();
        qrqsPromotionFragment.delegate = this;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, qrqsPromotionFragment).commit();
    }

    @Override
    public void closeQRQS() {
        getSupportFragmentManager().beginTransaction().remove(qrqsPromotionFragment).commit();
    }

    @Override
    public void openScan() {
        startActivity(new Intent(getApplicationContext(), QRQSPreScanActivity.class));
    }

    @Override
    public void openDraw() {
        startActivity(new Intent(getApplicationContext(), QRQSMyDrawActivity.class));
    }

    @Override
    public void openActivity() {
        questionFragment = new QuestionFragment();
        questionFragment.delegate = this;
        // Removing the promotion and adding the question fragment in one transaction swaps them in
        // a single step.
        getSupportFragmentManager().beginTransaction().remove(questionPromotionFragment)
                .add(R.id.fragment_container, questionFragment).commit();
    }

    @Override
    public void closeActivity() {
        getSupportFragmentManager().beginTransaction().remove(questionPromotionFragment).commit();
    }

    @Override
    public void openQuestion() {
        menu_container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void closeQuestion() {
        menu_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void openHint(int type) {
        // Hint type 1 opens ClassActivity and type 2 opens OtherAppsActivity; any other value does
        // nothing.
        if (type == 1) {
            startActivity(new Intent(getApplicationContext(), ClassActivity.class));
        } else if (type == 2) {
            startActivity(new Intent(getApplicationContext(), OtherAppsActivity.class));
        }
    }
}
