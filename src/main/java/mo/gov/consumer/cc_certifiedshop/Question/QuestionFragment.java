/*
 * Hosts the questionnaire screen, which holds a start panel with a scan button, a main WebView
 * with the quiz page, a function menu and an end button. A scan goes out through openScanView with
 * request code 90 and comes back through onActivityResult, which opens the quiz only when the scan
 * activity reports is_verify "1". The quiz page signals finish, restart or enquiry by navigating
 * to special URLs that the WebView client intercepts. Opening and closing are reported to the host
 * through the delegate and mirrored in DataManager's isOpenQuestion flag. Each close path resets
 * the panels and reloads the main page.
 */
package mo.gov.consumer.cc_certifiedshop.Question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class QuestionFragment extends Fragment implements View.OnClickListener {

    /**
     * Result code that QuestionScanActivity passes to setResult. onActivityResult ignores any
     * other code, including the cancelled code the scan screen returns when it is left without
     * calling setResult.
     */
    int RESULT_SCAN = 1;

    private WebView questionMain;
    private WebView infoContent;
    private View menu;
    private View startView;
    private View end_act_btn ;

    /**
     * The host must assign this before any click or intercepted quiz URL, because the open, close
     * and hint paths all call it without a null check.
     */
    public QuestionFragmentDelegate delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.question_fragment, container, false);
        Button start_q_btn = (Button) view.findViewById(R.id.start_q_btn);
        start_q_btn.setOnClickListener(this);
        View  mydraw_q_btn = view.findViewById(R.id.mydraw_q_btn);
        mydraw_q_btn.setOnClickListener(this);
        end_act_btn = view.findViewById(R.id.end_act_btn);
        end_act_btn.setOnClickListener(this);
        end_act_btn.setVisibility(View.INVISIBLE);

        questionMain = (WebView) view.findViewById(R.id.question_main);

        questionMain.getSettings().setJavaScriptEnabled(true);

        // The client reads startView and end_act_btn from the fields when the callback runs, so
        // those fields only need to be assigned before the first navigation, not before this line.
        questionMain.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The finish and restart branches run the same reset. Only finish also hides this
                // fragment's root view, so restart leaves the start panel on screen.
                if ( url.contains("/Question/questionactioncall?action=finish")) {

                    DataManager.getInstance().isOpenQuestion = false;
                    delegate.closeQuestion();
                    startView.setVisibility(View.VISIBLE);
                    end_act_btn.setVisibility(View.INVISIBLE);
                    questionMain.loadUrl( DataManager.getInstance().getPorperty("question-main"));
                    getView().setVisibility(View.INVISIBLE);
                    return true;
                }
                else if ( url.contains("/Question/questionactioncall?action=restart")) {
                    DataManager.getInstance().isOpenQuestion = false;
                    delegate.closeQuestion();
                    startView.setVisibility(View.VISIBLE);
                    end_act_btn.setVisibility(View.INVISIBLE);
                    questionMain.loadUrl(DataManager.getInstance().getPorperty("question-main"));
                    return true;
                }
                else if ( url.contains("/Question/questionactioncall?action=enquiry")) {

                    // The enquiry URL opens the draw activity instead of loading a page, the same
                    // as the mydraw button.
                    Intent mIntent = new Intent(getActivity(), QuestionMyDrawActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                    return true;
                }
                // Any other URL is kept inside this WebView.
                view.loadUrl(url);
                return false;

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });

        // Each reset path reloads this same property, so the quiz starts again from the main page
        // after every close.
        questionMain.loadUrl( DataManager.getInstance().getPorperty("question-main"));
        startView = view.findViewById(R.id.start_view);
        startView.setVisibility(View.VISIBLE);
        infoContent = (WebView) view.findViewById(R.id.start_content);

        infoContent.loadUrl(DataManager.getInstance().getPorperty("question-start"));

        View  find_ans_btn = view.findViewById(R.id.find_ans_btn);
        find_ans_btn.setOnClickListener(this);

        view.findViewById(R.id.q_func_certintro).setOnClickListener(this);
        view.findViewById(R.id.q_func_cat).setOnClickListener(this);
        view.findViewById(R.id.q_func_apps).setOnClickListener(this);
        view.findViewById(R.id.q_func_cc).setOnClickListener(this);
        view.findViewById(R.id.q_info_btn).setOnClickListener(this);
        view.findViewById(R.id.m_close_btn).setOnClickListener(this);
        view.findViewById(R.id.start_close_btn).setOnClickListener(this);
        menu = view.findViewById(R.id.q_menu);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() ==  R.id.start_q_btn){

            this.openScanView();

        } else if (view.getId() ==  R.id.mydraw_q_btn ) {

            Intent mIntent = new Intent(getActivity(), QuestionMyDrawActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);

        } else if (view.getId() == R.id.find_ans_btn ){

            // The menu and the end button are toggled as a pair. Opening the menu hides the end
            // button, and m_close_btn shows it again.
            menu.setVisibility(View.VISIBLE);
            end_act_btn.setVisibility(View.INVISIBLE);

        } else if (view.getId() == R.id.q_func_certintro ){
            Bundle bundle = new Bundle();
            String language =  DataManager.getInstance().getLanguage(getActivity());
            // The page name gets a language suffix. For example, a property ending in /certintro
            // with language en yields /certintro_en.html. The question-cc page below is used
            // without a suffix.
            bundle.putString("url",DataManager.getInstance().getPorperty("question-certintro")+"_"+language+".html");
            Intent mIntent = new Intent(getActivity(), QuestionWebContentActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtras(bundle);
            startActivity(mIntent);
        } else if (view.getId() == R.id.q_func_cat ){
            // Hint types 1 and 2 are passed straight to the host, which decides what each one
            // shows.
            delegate.openHint(1);
        } else if (view.getId() == R.id.q_func_apps ){
            delegate.openHint(2);
        } else if (view.getId() == R.id.q_func_cc ){
            Bundle bundle = new Bundle();
            bundle.putString("url",DataManager.getInstance().getPorperty("question-cc"));
            Intent mIntent = new Intent(getActivity(), QuestionWebContentActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtras(bundle);
            startActivity(mIntent);
        } else if (view.getId() == R.id.q_info_btn ){

            Intent mIntent = new Intent(getActivity(), QuestionInfoActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);

        } else if (view.getId() == R.id.end_act_btn ){

            // This is the same reset as the finish URL and start_close_btn: clear the flag, tell
            // the host, show the start panel, hide the end button, reload the main page and hide
            // the fragment.
            DataManager.getInstance().isOpenQuestion = false;
            delegate.closeQuestion();
            startView.setVisibility(View.VISIBLE);
            end_act_btn.setVisibility(View.INVISIBLE);
            questionMain.loadUrl( DataManager.getInstance().getPorperty("question-main"));
            getView().setVisibility(View.INVISIBLE);

        } else if (view.getId() == R.id.m_close_btn ){

            menu.setVisibility(View.INVISIBLE);
            end_act_btn.setVisibility(View.VISIBLE);

        }else if (view.getId() == R.id.start_close_btn ){

            DataManager.getInstance().isOpenQuestion = false;
            delegate.closeQuestion();
            startView.setVisibility(View.VISIBLE);
            end_act_btn.setVisibility(View.INVISIBLE);
            questionMain.loadUrl( DataManager.getInstance().getPorperty("question-main"));
            getView().setVisibility(View.INVISIBLE);

        }
    }


    /*  To handle the scan back code */

    public void openScanView(){

        // 90 is the request code that onActivityResult checks for.
        startActivityForResult(new Intent(getActivity(), QuestionScanActivity.class),90);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

            // resultCode is tested before intent is read, so a cancelled scan, which may carry a
            // null intent, never reaches getExtras.
            if (requestCode == 90 && resultCode == RESULT_SCAN) {

                // Only "1" opens the quiz. Failed scans come back with "0" and leave the start
                // panel showing. The extra must be present, because equals is called on it
                // directly.
                if (intent.getExtras().getString("is_verify").equals("1")){

                    delegate.openQuestion();

                    startView.setVisibility(View.INVISIBLE);
                    end_act_btn.setVisibility(View.VISIBLE);
                    DataManager.getInstance().isOpenQuestion = true;

                }

            }
    }

    /**
     * Callbacks to the host: openQuestion runs after a verified scan, closeQuestion on every
     * reset, and openHint with type 1 or 2 from the menu.
     */
    public interface QuestionFragmentDelegate{
        public void openQuestion();
        public void closeQuestion();
        public void openHint(int type);
    }


}
