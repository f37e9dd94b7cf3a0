/*
 * Shows the scan hint layout as a fragment whose press_to_scan button calls the host's
 * ScanHintBlockCallback.startScan. The callback must be set through setPressCallback before the
 * button is pressed. release removes the fragment through its activity's fragment manager, as
 * ScanCode does inside startScan.
 */
package mo.gov.consumer.cc_certifiedshop.Scan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mo.gov.consumer.cc_certifiedshop.R;

public class ScanHintBlock extends Fragment {

    Button press;
    ScanHintBlockCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_hint_block,null);
        press = (Button) view.findViewById(R.id.press_to_scan);
        press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    callback.startScan();
            }
        });
        return view;
    }

    public void release(){
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setPressCallback(ScanHintBlockCallback callback){
        this.callback = callback;
    }
}
