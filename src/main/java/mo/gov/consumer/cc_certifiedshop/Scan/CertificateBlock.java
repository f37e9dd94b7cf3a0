/*
 * Shows a certificate's name and level in a fragment and turns its two buttons into calls on a
 * CertificateBlockCallback: the OK button calls loadShop and the cancel button calls close. The
 * host must call setup and setPressCallback before the view is built, because the two texts are
 * read only once in onCreateView and the callback is used on every press; release later removes
 * the fragment through its activity's fragment manager.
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

public class CertificateBlock extends Fragment {

    String level, name;
    Button btn_ok, btn_cancel;
    CertificateBlockCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_certificate_block,null);

        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.loadShop();
            }
        });
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.close();
            }
        });

        TextView name_text = (TextView) view.findViewById(R.id.vert_name);
        name_text.setText(name);
        TextView achievement_text = (TextView) view.findViewById(R.id.vert_grad);
        achievement_text.setText(level);
        return view;
    }

    /**
     * The values are only stored here, so a change made after onCreateView has run does not reach
     * the shown texts.
     */
    public void setup(String level, String name){
        this.level = level;
        this.name = name;
    }

    public void release(){
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setPressCallback(CertificateBlockCallback callback){
        this.callback = callback;
    }
}
