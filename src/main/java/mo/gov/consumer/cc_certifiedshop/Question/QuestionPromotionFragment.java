/*
 * Shows the promotion page named by the question-promote property and forwards its two buttons to
 * the host. start_btn calls openActivity and promot_close_btn calls closeActivity.
 */
package mo.gov.consumer.cc_certifiedshop.Question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class QuestionPromotionFragment extends Fragment implements View.OnClickListener {

    /**
     * The host must assign this before either button is tapped, because onClick calls it without a
     * null check.
     */
    public QuestionPromotionFragmentDelegate delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.qrqs_promotion_fragment,container,false);
        WebView promot_view = (WebView) view.findViewById(R.id.promot_view);

        promot_view.loadUrl(DataManager.getInstance().getPorperty("question-promote"));
        view.findViewById(R.id.start_btn).setOnClickListener(this);
        view.findViewById(R.id.promot_close_btn).setOnClickListener(this);

        return view;

    }

    @Override
    public void onClick(View view) {
        if( view.getId() == R.id.start_btn){

            delegate.openActivity();

        } else if (  view.getId() == R.id.promot_close_btn) {
            delegate.closeActivity();
        }
    }

    /**
     * What opening or closing means is left to the host that implements this.
     */
    public interface QuestionPromotionFragmentDelegate{
        public void openActivity();
        public void closeActivity();
    }

}
