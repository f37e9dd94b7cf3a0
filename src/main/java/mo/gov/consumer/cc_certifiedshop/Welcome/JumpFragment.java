/*
 * A support-library Fragment whose only own behavior is building a tab indicator from the
 * tab_layout resource and setting its icon and title; activity results go straight to the
 * superclass.
 */
package mo.gov.consumer.cc_certifiedshop.Welcome;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.R;

public class JumpFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View getTabIndicator(Context context, int title, int resId) {
        // Inflating with a null parent gives a detached view whose layout parameters come from
        // whatever adds it later.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.tabImg);
        tabIcon.setImageResource(resId);
        TextView tabTitle = (TextView) view.findViewById(R.id.tabText);
        // title is a string resource id, so setText(int) looks the text up, and a number that is
        // not a valid id throws.
        tabTitle.setText(title);
        return view;
    }
}
