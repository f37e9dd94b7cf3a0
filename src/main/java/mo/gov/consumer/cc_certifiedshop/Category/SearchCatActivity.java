/*
 * Runs a keyword shop search for the user and shows the results in a list fragment. Pressing the
 * keyboard's search action calls download, which builds the request URL from the current language
 * and the typed text and sends it with Bridge. The response callback parses the "data" array into
 * Shop objects in searchResult and passes that list to the fragment through reloadShopList. A
 * search with no results instead shows a short-lived message, and errors end in a toast. The
 * spinner appears when a request starts and is hidden on each path the callback handles.
 */
package mo.gov.consumer.cc_certifiedshop.Category;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.Component.SearchShopListFragment;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lets the user search shops by keyword and shows the results in the list fragment. Each search
 * response that is read replaces the previous results.
 */
public class SearchCatActivity extends BaseActivity {

    /**
     * Loading indicator, shown when a request starts and hidden again by the response callback.
     */
    private View spinner;
    private EditText input;
    /**
     * Cleared when a search response is read and refilled from it, so it holds the results of one
     * search only, even when searches overlap.
     */
    public ArrayList<Shop> searchResult;
    /**
     * Looked up on the first reload and kept for every later one.
     */
    private SearchShopListFragment searchShopListFragment;
    /**
     * Message block used for the no-results notice; it is faded in only when a search returns
     * nothing.
     */
    private View favor_msg_block;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_cat_activity);
        initializeVariables();
    }

    private void initializeVariables() {
        spinner = findViewById(R.id.load_spinner);
        // GONE so it takes no layout space until a search starts.
        spinner.setVisibility(View.GONE);
        input = (EditText)findViewById(R.id.input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a request. Returning true consumes it,
                // while false lets other actions get their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    download();
                    return true;
                }
                return false;
            }
        });

        ((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favor_msg_block = findViewById(R.id.favor_msg_block);
        // INVISIBLE rather than GONE, so the block keeps its layout space while hidden.
        favor_msg_block.setVisibility(View.INVISIBLE);

        searchResult = new ArrayList<>();
    }

    private void download(){
        // A failed request leaves the list showing the results of the earlier query.
        spinner.setVisibility(View.VISIBLE);

        // The language is the only path parameter. The typed text goes in the map under the key
        // input, and an empty box gives an empty string.
        List<String> uparam = Arrays.asList(DataManager.getInstance().getLanguage(SearchCatActivity.this));
        // Double-brace initialisation: an anonymous HashMap subclass whose initializer adds the
        // entry. It holds a reference to the enclosing activity.
        Map<String, String> param = new HashMap(){{
            put("input", input.getText().toString());
        }};

        String url = DataManager.getInstance().getUpdateURLByKey("cert-searchbykeyser", uparam, param);

        Bridge.get(url)
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {

                        // A transport failure stops here, before any parsing, so searchResult
                        // stays as it was.
                        if (e != null){
                            Toast.makeText(SearchCatActivity.this, getResources().getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                            return;
                        }

                        JSONArray shops;
                        try {
                            // The old results are cleared only after the body reads as JSON and
                            // its data array is found. A failure before that point goes to the
                            // catch blocks with nothing cleared.
                            shops = response.asJsonObject().getJSONArray("data");
                            resetData();
                            for (int i =0; i < shops.length(); i++) {

                                // Shop fields not returned by the search are left null
                                ArrayList<String> result = new ArrayList<String>();
                                // Slots are set by fixed index, 22 in all (0 to 21), and the null
                                // placeholders keep each returned value at its position.
                                // JSONObject.get throws JSONException for a missing key, so any
                                // absent field sends control to the error toast.
                                result.add(0,null);
                                result.add(1,shops.getJSONObject(i).get("ShopCode").toString());
                                result.add(2,shops.getJSONObject(i).get("name").toString());
                                result.add(3,shops.getJSONObject(i).get("address").toString());
                                result.add(4,(shops.getJSONObject(i).get("phone").toString() == "null")? "N/A" : shops.getJSONObject(i).get("phone").toString());
                                result.add(5,shops.getJSONObject(i).get("img_name").toString());
                                result.add(6,shops.getJSONObject(i).get("path_img_name").toString());
                                result.add(7,shops.getJSONObject(i).get("Categoryid").toString());
                                result.add(8,shops.getJSONObject(i).get("cat").toString());
                                result.add(9,shops.getJSONObject(i).get("Typeid").toString());
                                result.add(10,shops.getJSONObject(i).get("type").toString());
                                result.add(11,null);
                                result.add(12,null);
                                result.add(13,null);
                                result.add(14,null);
                                result.add(15,null);
                                result.add(16,null);
                                result.add(17,shops.getJSONObject(i).get("ser").toString());
                                result.add(18,shops.getJSONObject(i).get("TotalClick").toString());
                                result.add(19,null);
                                result.add(20,null);
                                result.add(21,null);
                                Shop shop = new Shop(result);
                                searchResult.add(shop);
                            }

                            // With results, the list is reloaded and the keyboard is hidden. With
                            // none, the fragment still gets the now-empty list and the keyboard
                            // stays up for another try.
                            if (searchResult.size() >0 ) {
                                reloadShopList();
                                hideKeyboard();
                            }else{
                                reloadShopList();
                                favor_msg_block.setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.favor_msg_content)).setText(R.string.MSG_SEARCH_NO_DATA);
                                // Fades the notice from transparent to fully opaque over 300 ms,
                                // played once.
                                AlphaAnimation fade_in_anim = new AlphaAnimation(0.0f, 1.0f) ;
                                fade_in_anim.setDuration(300);
                                fade_in_anim.setRepeatCount(0);
                                favor_msg_block.setAnimation(fade_in_anim);
                                fade_in_anim.startNow();

                                // A Handler made with no arguments binds to the current thread's
                                // Looper. It hides the notice again 2000 ms after it appeared.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        favor_msg_block.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);
                            }
                            spinner.setVisibility(View.GONE);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(SearchCatActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        } catch (BridgeException e1) {
                            e1.printStackTrace();
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(SearchCatActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The layout must hold a SearchShopListFragment under fragment_shop_list. The fragment
     * receives the searchResult list object itself, not a new list.
     */
    private void reloadShopList(){
        if (searchShopListFragment == null) {
            searchShopListFragment = (SearchShopListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_shop_list);
        }
        searchShopListFragment.reloadShopsByData(searchResult);
    }

    private void resetData() {
        searchResult.clear();
    }
}
