/*
 * Builds its view from the given text and hands each button tap to the callback. Only Close also
 * removes the fragment, after the callback has run.
 */
package mo.gov.consumer.cc_certifiedshop.Scan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.R;

/**
 * Fragment that shows scanned text which is not a certified shop, with Close, Call and Send
 * buttons. The caller sets scan_url and setCallback before the fragment is attached.
 */
public class ScanInverBlock extends Fragment {

    /**
     * Precondition: scan_url and callback are set before onCreateView, since every button tap
     * calls the callback directly.
     */
    String scan_url;
    Button btn_close, btn_call, btn_send;
    ScanInverBlockCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root gets no layout params from a parent.
        View view = inflater.inflate(R.layout.scan_inver_block,null);

        TextView url_text = (TextView) view.findViewById(R.id.inver_url);
        url_text.setText(scan_url);

        btn_close = (Button) view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before removal, so it still sees the fragment attached.
                callback.closeBlock();
                release();
            }
        });
        btn_call = (Button) view.findViewById(R.id.btn_call);
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickCall();
            }
        });
        btn_send = (Button) view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickSend();
            }
        });
        return view;
    }

    public void release(){
        // Uses the activity's framework fragment manager, matching android.app.Fragment. The
        // fragment must still be attached, because getActivity() returns null otherwise.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setCallback(ScanInverBlockCallback callback){
        this.callback = callback;
    }
}
