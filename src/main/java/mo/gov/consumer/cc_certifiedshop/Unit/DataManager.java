/*
 * Holds one shared instance of the app's URL table, runtime settings (language, app version,
 * receipt-activity dates, promotion flags) and helpers for persisted preferences, favourites and
 * connectivity. Request URLs come from getUpdateURLByKey, which looks a key up in APIURL and
 * appends path segments, the sid and encoded query parameters. preloadData and recoverNetwork send
 * their requests through Bridge with such URLs, while POST uses PostTask and reports the body to
 * cListener. Settings that must survive restarts go to SharedPreferences; the rest live only in
 * the singleton's fields.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.R;

import org.json.JSONObject;

public class DataManager {
    /**
     * Created eagerly when the class loads, so every getInstance caller shares one set of fields
     * and the URL table that the constructor builds.
     */
    private static DataManager ourInstance = new DataManager();
    public interface OnConnectResponseListener
    {
        void onPostResponse(String response);
    }
    /**
     * onPostExecute calls this listener without a null check, so it has to be assigned before POST
     * is called.
     */
    public OnConnectResponseListener cListener;

    public static DataManager getInstance() {
        return ourInstance;
    }

    //Host URL Detail
    public String Host;
    public String CC_HOST;
    public String UAT;
    /**
     * Maps a lookup key to a full URL string. It is filled only in the constructor, so its values
     * keep whatever Host, CC_HOST and UAT held at that moment; reassigning those public fields
     * later changes no entry.
     */
    private HashMap APIURL;
    public static final String SID = "YOUR_SHOP_API_SID";
    /**
     * Distinct request codes, so that a permission result can be matched to the request that
     * produced it.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int MY_PERMISSIONS_REQUEST_PHONE = 2;
    public static final int MY_PERMISSIONS_REQUEST_GPS = 3;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 4;

    public static final String SENDER_ID = "YOUR_FCM_SENDER_ID";
    public static final String GCM_SERVER_URL = "http://api02.consumer.gov.mo/api/FCM";
    public static final String RECEIPT_MANUAL_RESULT_IDENTIFIER = "RECEIPT_MANUAL_RESULT_SHOP_DATA";

    //Receipt Data
    public String s_date;
    public String e_date;
    public String range_month;
    public String range_year;
    public String activity_range;
    public String activity_year_title;
    public String appversion;
    public String lan;
    public Boolean is_receipt_activity_on;
    public Boolean is_expired;
    public Boolean isAgree;
    public Boolean isPromote;
    public Boolean isQuestionPromote;
    public Boolean isOpenQuestion;
    public Boolean isQRQSPromote;

    //Temp Object for pass
    private ImageView preTabImg;
    private String preTabID;

    /**
     * Sets the defaults (language "cn", appversion "100", receipt activity expired and off), then
     * builds the URL table. Host, CC_HOST and UAT are assigned before any put because each URL is
     * concatenated from them right away.
     */
    private DataManager() {
        lan = "cn";
        s_date = "";
        e_date = "";
        range_month = "";
        range_year = "";
        activity_range = "";
        activity_year_title = "";
        appversion = "100";
        is_expired = true;
        is_receipt_activity_on = false;
        isQuestionPromote = false;
        isOpenQuestion = false;
        isQRQSPromote = false;
        preTabImg = null;
        preTabID = "";

        // Two candidate bases. Only the "pro" entry is read into Host; the map itself is not kept.
        HashMap paras = new HashMap();
        paras.put("pro", "http://api02.consumer.gov.mo");
        paras.put("test", "http://192.168.56.71/api02");

        Host = paras.get("pro").toString();
        CC_HOST = "https://www.consumer.gov.mo";
        UAT = "";

        //HTML URL
        APIURL = new HashMap();
        APIURL.put("hash-otherstation", Host+"/api/Hash/getStationList_shop");
        APIURL.put("property-otherstation", Host+"/property/All/icon");
        APIURL.put("shop-active-count", Host+"/api/GCM/activeCountShop");
        APIURL.put("shop-ping", Host+"/api/hash/fuelVersionios");

        APIURL.put("home-html", Host+"/property/shophtml/");
        APIURL.put("receipt-agreement", Host+"/property/shophtml/agreement");
        APIURL.put("receipt-detail", Host+"/property/shophtml/activity_detail");

        APIURL.put("cert-sendGPS", Host+"/api/shop122/sendgps?sid="+SID);
        APIURL.put("cert-searchbykey", Host+"/api/shop122/searchByKey");
        APIURL.put("cert-searchbykeyser", Host+"/api/shop122/searchByKeySer");
        APIURL.put("cert-receipt-check-qrcode", Host+"/api/shop122/qrcode");
        APIURL.put("cert-receipt-get-receipts", Host+"/api/shop122/getReceipts/");
        APIURL.put("cert-receipt-get-DrawNum", Host+"/api/shop122/getDrawNum/");
        APIURL.put("cert-get-cat-by-catid", Host+"/api/shop122/shopcatByCatid");

        APIURL.put("check-version", Host + "/api/appversion/shopandroidversioncheck");

        APIURL.put("receipt-setting", Host + "/api/shop122/getreceiptsetting");
        APIURL.put("receipt-active-year", Host + "/api/shop122/getreceiptactivedyear");
        APIURL.put("receipt-submit", Host + "/api/shop122/submitReceipt");
        APIURL.put("receipt-agreement", Host+"/property/shophtml/agreement");
        APIURL.put("receipt-detail", Host+"/property/shophtml/activity_detail");
        APIURL.put("cert-receipt-check-qrcode", Host+"/api/shop122/qrcode");
        APIURL.put("cert-receipt-get-receipts", Host+"/api/shop122/getReceipts/");
        APIURL.put("cert-receipt-get-DrawNum", Host+"/api/shop122/getDrawNum/");
        APIURL.put("cert-promote-hash", Host+"/api/shop122/getPromoteReceiptHashAnd");
        APIURL.put("receipt-funcbtn-img", Host+"/property/receipt/res/receipt_join_btn.png");
        APIURL.put("receipt-promote-poster", Host+"/property/receipt/res/poster.png");

        // These QRQS entries are built on CC_HOST instead of Host, and UAT is spliced into the
        // path of each one, so changing UAT moves all four together.
        APIURL.put("cert-qrqs-promote-hash", CC_HOST+"/api02/api/qrqs"+UAT+"/metadata");
        APIURL.put("qrqs-promote", CC_HOST+"/QRQS"+UAT+"/promote_cc");
        APIURL.put("qrqs-login", CC_HOST+"/QRQS"+UAT+"/login");
        APIURL.put("qrqs-draw", CC_HOST+"/QRQS"+UAT+"/drawinput");


        APIURL.put("cert-question-promote-hash", Host+"/api/shop122/getPromote315Hash");
        APIURL.put("question-promote", Host+"/Question/property/html/promote.html");
        APIURL.put("question-start", Host+"/Question/property/html/start.html");
        APIURL.put("question-info", Host+"/Question/property/html/info.html");
        APIURL.put("question-qrcode", Host+"/api/shop122/qrcode");
        APIURL.put("question-main", Host+"/Question/defaultandroid.aspx");
        APIURL.put("question-mydraw", Host+"/Question/enquiry.aspx");
        APIURL.put("question-myticket", Host+"/Question/enquiry.aspx");
        APIURL.put("question-certintro", Host+"/property/shophtml/home");
        APIURL.put("question-cc", CC_HOST);

        APIURL.put("cert-class", Host+"/api/shop122/shopClass");
        APIURL.put("cert-all-cat", Host+"/api/shop122/getallCat");
        APIURL.put("cert-catByClass", Host+"/api/shop122/shopcatbyClass");
        APIURL.put("cert-typeByCat", Host+"/api/shop122/shopTypeByCat");
        APIURL.put("cert-shoparound", Host+"/api/shop122/shoparound");
        APIURL.put("cert-shopsbyshopcode", Host+"/api/shop122/getShopsByShopCode");
        APIURL.put("cert-shopbyshopcode", Host+"/api/shop122/getShopByShopCode");
        APIURL.put("cert-shopsbytypeid", Host+"/api/shop122/getShopsByTypeid");
        APIURL.put("cert-qrcode", Host+"/api/shop122/qrcode");
        APIURL.put("cert-class-appimg-property", Host + "/property/certificated/class");
        APIURL.put("cert-cat-appimg-property", Host + "/property/certificated/cat");
    }




    /**
     * If the package lookup fails, appversion keeps its previous value, which is "100" unless an
     * earlier call changed it. Only dots are stripped, so any other characters in the version name
     * stay in the result.
     */
    public void setVersion(Application context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionName = versionName.replace(".", ""); //1.0.0.0 -> 1000
            appversion = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setIsQuestionPromote(boolean is){this.isQuestionPromote = is;}
    public boolean getIsQuestionPromote(){return this.isQuestionPromote;}
    public void setIsOpenQuestion(boolean is){this.isOpenQuestion = is;}
    public boolean getIsOpenQuestion(){return this.isOpenQuestion;}
    public void setIsPromote(boolean is){this.isPromote = is;}
    public boolean getIsPromote(){return this.isPromote;}
    public void setIsAgree(boolean is){this.isAgree = is;}
    public boolean getIsAgree(){return this.isAgree;}

    /**
     * Fetches the receipt-activity settings for the current lan and copies them onto the
     * singleton. The call returns at once, and the fields change later inside the Bridge callback.
     */
    public void preloadData(){

        // With lan "cn" and an empty map, the URL becomes the receipt-setting base + "/cn?sid=" +
        // SID.
        Bridge.get(this.getUpdateURLByKey("receipt-setting", Arrays.asList(lan), new HashMap())).request(new Callback() {
                            @Override
                            public void response(Request request, Response response, BridgeException e) {
                                // On a request error the fields are left as they were.
                                if (e != null) {
                                    e.printStackTrace();
                                    return;
                                }
                                RObj obj = null;
                                ObjectMapper mapper = new ObjectMapper();
                                try {
                                    obj = mapper.readValue(response.asString(), RObj.class);
                                    // The response's data field is treated as a map. Each of the
                                    // six keys is copied as a String, and a key that is absent
                                    // sets its field to null.
                                    HashMap hs = (HashMap) obj.data;
                                    DataManager.getInstance().activity_year_title = (String) hs.get("activity_title_year");
                                    DataManager.getInstance().activity_range = (String) hs.get("activity_daterange");
                                    DataManager.getInstance().range_month = (String) hs.get("range_month");
                                    DataManager.getInstance().range_year = (String) hs.get("range_year");
                                    DataManager.getInstance().s_date = (String) hs.get("activity_start");
                                    DataManager.getInstance().e_date = (String) hs.get("activity_end");
                                    Log.e("API Test:", DataManager.getInstance().activity_range);
                                } catch (JsonParseException e1) {
                                    e1.printStackTrace();
                                } catch (JsonMappingException e1) {
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        });
    }

    /**
     * url and params are passed as the task's first and second arguments, which doInBackground
     * reads as data[0] and data[1].
     */
    public void POST(String url, String params){
        new PostTask().execute(url, params);
    }

    private class PostTask extends AsyncTask<String, Integer, String>{

        /**
         * Runs on a background thread. It sends params wrapped in JSON and returns the response
         * body as text.
         */
        protected String doInBackground(String... data) {

            try {
                Log.i("POST======", data[0]);
                Log.i("POST======", data[1]);
                URL url = new URL(data[0]);
                HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                // Both timeouts are in milliseconds, 320 seconds each.
                conn.setReadTimeout(320000);
                conn.setConnectTimeout(320000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches ( false );

                // The body is a JSON object with one "data" field that holds the params string
                // unchanged. For example, params "x" is sent as {"data":"x"}.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("data", data[1]);
                conn.addRequestProperty("Content-Type", "application/json");
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(jsonParam.toString());
                writer.flush();

                int responseCode=conn.getResponseCode();
                // Only a 200 or 201 status returns the body. Any other status, or any exception,
                // falls through to the empty string.
                if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = conn.getInputStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    while ((bytesRead = responseStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    responseStream.close();
                    outputStream.close();
                    // The bytes are decoded with the platform's default charset.
                    return new String(outputStream.toByteArray());
                }
            }catch( Exception e) {
                e.printStackTrace();

            }
            return "";

        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("RESP: ", "Success Response");
            DataManager.getInstance().cListener.onPostResponse(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values){

        }


    }
    /**
     * Joins the lines without their line breaks, so "a\nb" becomes "ab". It closes the stream when
     * done.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }



    /**
     * Returns the URL stored under the key exactly as stored, or null if the key is absent.
     */
    public String getPorperty(String key){
        return (String)this.APIURL.get(key);
    }

    /**
     * Builds base + "/seg" for each list item + "?sid=" + SID + "&key=value" for each map entry.
     * For example, "shop-ping" with ["cn"] and {na: "a"} gives the shop-ping base + "/cn?sid=" +
     * SID + "&na=a". A key missing from APIURL makes the first concat throw a
     * NullPointerException.
     */
    public String getUpdateURLByKey(String key, List<String> list, Map ps){
        String url = this.getURLByKey(key);
        //Add the path
        for (int i = 0; i < list.size(); i++) {
            System.out.println(list.get(i));
            url =url.concat("/"+list.get(i));
        }

        //Base parameter sid
        String parasString = "sid=" + SID;
        url =url.concat("?"+parasString);

        // Values are URL-encoded as UTF-8, but keys are inserted raw. For a HashMap, the parameter
        // order follows its iteration order, not the order of insertion.
        Iterator it = ps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            System.out.println(pair.getKey() + "=" + pair.getValue());
            String encodedURL = "";
            try {
                encodedURL = URLEncoder.encode(pair.getValue().toString(), "UTF-8");
            }  catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url =url.concat("&"+pair.getKey() + "=" + encodedURL);

            // As a result, the caller's map is empty after this call, so it cannot be reused for a
            // second URL. The map must also support remove, which rules out immutable maps.
            it.remove(); // avoids a ConcurrentModificationException
        }
        return url;

    }


    private String getURLByKey(String key){
        return (String)this.APIURL.get(key);
    }

    public void setPreTabImg(ImageView img){
        this.preTabImg = img;
    }

    public ImageView getPreTabImg() {
        return preTabImg;
    }

    public void setPreTabID(String id){
        this.preTabID = id;
    }

    public String getPreTabID() {
        return preTabID;
    }

    /**
     * Restores the idle icon of the tab whose id was saved for one of the five known ids; any
     * other id changes nothing. For a matching id, preTabImg must already be set.
     */
    public void resetPreTabImage(){
        if (preTabID == "scan") {
            this.preTabImg.setImageResource(R.drawable.ti_scan);
        }
        if (preTabID == "map") {
            this.preTabImg.setImageResource(R.drawable.ti_map);
        }
        if (preTabID == "home") {
            this.preTabImg.setImageResource(R.drawable.ti_home);
        }
        if (preTabID == "cat") {
            this.preTabImg.setImageResource(R.drawable.ti_cat);
        }
        if(preTabID == "favor"){
            this.preTabImg.setImageResource(R.drawable.ti_favor);
        }
    }


    /**
     * Stores the choice as a string. isPushEnable treats a missing value as enabled and any value
     * other than "true" (ignoring case) as disabled.
     */
    public static void setPush(Activity activity, String opentype) {
        SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.preference_file_Setting), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("push", opentype);
        editor.commit();
    }

    public static boolean isPushEnable(Context context){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_file_Setting), Context.MODE_PRIVATE);
        if(sp.getString("push", "true").equalsIgnoreCase("true")) return  true;
        return false;
    }

    /**
     * Returns true only after setAgree has stored "cc_agree"; until then the default "no" yields
     * false.
     */
    public static Boolean checkAgree(Context context){
            SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_agree_key), Context.MODE_PRIVATE);
            if (sp.getString("isagree", "no").equalsIgnoreCase("cc_agree")) {
                return true;
            }else{
                return false;
            }
    }

    public static void setAgree(Context context){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_agree_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("isagree", "cc_agree");
        editor.commit();
    }

    public String getLanguage(Context context){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_file_Setting), Context.MODE_PRIVATE);
        // Falls back to "cn" when no language has been saved.
        return sp.getString("language", "cn");
    }

    public void setLanguage(Context context, String lang){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preference_file_Setting), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("language", lang);
        editor.commit();
        // Also updates lan, so later calls to preloadData use the new language without reading
        // preferences again.
        this.lan = lang;
    }

    /**
     * Maps the stored "cn" to zh_TW. Any other stored value is used as the language code with an
     * empty country, and the result is pushed into the activity's resources.
     */
    public  void setSystemLanguage(Activity activity){
        String lang = getLanguage(activity);
        String country = "";
        if("cn".equals(lang)){
            lang = "zh";
            country = "TW";
        }
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Every key in this preference file counts as a favourite id; the stored values are ignored.
     */
    public List getFavorite(Activity activity){
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Map<String,?> keys = sharedPref.getAll();
        List list = new ArrayList(keys.keySet()) ;
        return list;
    }



    public boolean isInFavoriteList(Activity activity, String ssid){
        List fav = getFavorite(activity);
        if(fav.contains(ssid)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Writes "1" only when the id is absent. commit writes synchronously, so the entry is on disk
     * when this returns.
     */
    public  void addFavorite(Activity activity, String ssid){
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if (sharedPref.getString(ssid, "-1").equals("-1")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(ssid, "1");
            editor.commit();
        }
    }

    public  void removeFavorite(Activity activity, String ssid){
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Removal uses apply, so the in-memory preferences change at once while the disk write
        // happens asynchronously.
        if (!sharedPref.getString(ssid, "-1").equals("-1")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(ssid);
            editor.apply();
        }
    }

    /**
     * Shows a connection-error toast and returns false when there is no active network or it is
     * neither connected nor connecting.
     */
    public boolean checkNetwork(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo == null){
            Toast.makeText(context,context.getResources().getString(R.string.MSG_CONNECTION_ERROR),Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isConnected = networkInfo.isConnectedOrConnecting();

        if(!isConnected)
            Toast.makeText(context,context.getResources().getString(R.string.MSG_CONNECTION_ERROR),Toast.LENGTH_SHORT).show();
        return isConnected;
    }

    /**
     * Pings the server in the current language and calls connectDo on success. On failure it
     * schedules itself again on the main looper after 3000 ms, with no retry limit, so it keeps
     * going until a ping succeeds.
     */
    public void recoverNetwork(final ITNetworkCallback itNetworkCallback, final Context context){
        List list = Arrays.asList(new String[]{getLanguage(context)});
        // A fresh map is built on every attempt, which is needed because getUpdateURLByKey empties
        // the map it is given.
        HashMap ps = new HashMap(){{
            put("na", "a");
        }};
        Bridge.get(DataManager.getInstance().getUpdateURLByKey("shop-ping", list, ps)).request(new Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                if (e != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recoverNetwork(itNetworkCallback, context);
                        }
                    }, 3000);
                    return;
                }
                itNetworkCallback.connectDo();
            }
        });
    }

}
