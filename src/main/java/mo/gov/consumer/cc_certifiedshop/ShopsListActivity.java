/*
 * Shows a list of shops passed in by the launching activity. The list under the shop extra is
 * handed to the ShopListFragment declared in the layout, and the back button closes the screen.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import mo.gov.consumer.cc_certifiedshop.Component.ShopListFragment;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;

public class ShopsListActivity extends FragmentActivity {
    private ShopListFragment shopListFragment;
    public ArrayList<Shop> shops_temp;
    private Shop shopViewModel;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops_list_activity);
        initializeVariables();
    }

    private void initializeVariables() {
        bundle = this.getIntent().getExtras();
        // The cast is unchecked, so the extra must be an ArrayList of Shop.
        shops_temp = (ArrayList<Shop>) bundle.get("shop");

        // The fragment is found by id in the inflated layout, so setContentView has to run before
        // this.
        shopListFragment = (ShopListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_shop_list);
        shopListFragment.reloadShopsByData(shops_temp);

        Button b = (Button) findViewById(R.id.back);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
