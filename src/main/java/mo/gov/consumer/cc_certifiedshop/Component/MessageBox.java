/*
 * A fragment that shows a text in the message_box layout, with an OK button that removes the
 * fragment. onCreateView reads the text once, so setText has to be called before the view is
 * created. Removal goes through the activity's fragment manager, so the fragment must still be
 * attached when OK is tapped.
 */
package mo.gov.consumer.cc_certifiedshop.Component;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.R;

public class MessageBox extends Fragment{

    String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from a container are applied to the
        // root.
        View v = inflater.inflate(R.layout.message_box, null);

        Button btn = (Button) v.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                release();
            }
        });
        ((TextView)v.findViewById(R.id.l_content)).setText(this.text);
        return v;
    }

    public void setText(String txt){
        this.text = txt;
    }

    public void release(){
        // getActivity returns null once the fragment is detached, so this only works while
        // attached.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }
}
