/*
 * Shows an agreement page in a WebView with agree and not-agree buttons and passes the user's
 * choice to mListener, which the host must set before either button is pressed.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class ReceiptAgreementFragment extends Fragment implements View.OnClickListener{
    public OnActionClickListener mListener;

    public interface OnActionClickListener {
        public void onActionClickAgree();
        public void onActionClickNotAgree();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agreement_dialog_fragment, container, false);
        ((Button)v.findViewById(R.id.btn_agree)).setOnClickListener(this);
        ((Button)v.findViewById(R.id.btn_notagree)).setOnClickListener(this);
        WebView webview = (WebView) v.findViewById(R.id.content);

        // The page URL is the "receipt-agreement" property plus an underscore, the current
        // language and ".html"; for a language code "en" it ends in "_en.html".
        String lang = DataManager.getInstance().getLanguage(getActivity());
        Log.i("Agreement", DataManager.getInstance().getPorperty("receipt-agreement")+"_"+lang+".html");
        webview.loadUrl(DataManager.getInstance().getPorperty("receipt-agreement")+"_"+lang+".html");

        return v;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view ID; a click from any other view does nothing.
        if(v.getId() == R.id.btn_notagree){
            onClickCancel();
        }else if(v.getId() == R.id.btn_agree){
            onClickOK();
        }
    }
    public void onClickOK(){
        mListener.onActionClickAgree();
    }

    public void onClickCancel(){
        mListener.onActionClickNotAgree();
    }

}
