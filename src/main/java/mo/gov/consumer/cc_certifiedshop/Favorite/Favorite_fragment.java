/*
 * Starts FavoriteActivity with request code 1 every time this fragment resumes, so each return to
 * the fragment launches the activity again.
 */
package mo.gov.consumer.cc_certifiedshop.Favorite;

import android.content.Intent;

import mo.gov.consumer.cc_certifiedshop.Welcome.JumpFragment;

public class Favorite_fragment extends JumpFragment {

    @Override
    public void onResume() {
        super.onResume();
        loadFavoriteFragmentActivity();
    }

    private void loadFavoriteFragmentActivity(){
        Intent intent = new Intent(getActivity(),FavoriteActivity.class);
        startActivityForResult(intent, 1);
    }
}
