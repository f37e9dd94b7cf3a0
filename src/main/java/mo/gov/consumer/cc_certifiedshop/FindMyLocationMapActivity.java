/*
 * Shows a shop and the device's position on a remote web map page. onCreate reads the Shop from
 * the "shop" extra, asks for fine location permission, creates a GPSTracker and sets up a
 * JavaScript-enabled WebView. setupWebMap then puts the shop's coordinates, the device's
 * coordinates and the encoded shop name into the page's query string. When permission is granted
 * later, a new tracker is created and the page is loaded again. setupMap draws the same two
 * positions natively when mMap is set.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.GPSTracker;

public class FindMyLocationMapActivity extends FragmentActivity implements View.OnClickListener {

    private GoogleMap mMap;
    private GPSTracker gps;
    /**
     * Set by the caller under the "shop" extra; setupWebMap and setupMap read its coordinates and
     * name with no null check, so the extra must be present.
     */
    public Shop shop;
    private WebView webMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_my_location_map_activity);
        findViewById(R.id.back).setOnClickListener(this);


        if (getIntent().getExtras() != null) {
            shop = (Shop) getIntent().getSerializableExtra("shop");
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 3. The request is asynchronous, so setup continues before the user
            // answers; onRequestPermissionsResult builds the map again once it is granted.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION}, DataManager.MY_PERMISSIONS_REQUEST_GPS);
        }
        // Created even while the permission request is still pending; onRequestPermissionsResult
        // replaces it once permission is granted.
        gps = new GPSTracker(this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }

        webMap = (WebView) findViewById(R.id.webmap);
        webMap.clearCache(true);
        final WebSettings webSettings = webMap.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webMap.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true keeps the WebView from navigating, so any link containing
                // "receipt" is ignored. Other URLs are loaded into this same view.
                if (url.contains("receipt")) {
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        webMap.clearCache(true);
        setupWebMap();

    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, so any click closes the screen.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With the permission the position can be read, so the map page is loaded again with it.
        if (requestCode == DataManager.MY_PERMISSIONS_REQUEST_GPS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gps = new GPSTracker(this);
            setupWebMap();
        }
    }


    /**
     * Query mapping: x is the shop's GoogleMapY, y its GoogleMapX, mx the device longitude and my
     * its latitude.
     */
    private void setupWebMap() {


        LatLng myLatLng = new LatLng(gps.getLatitude(), gps.getLongitude());
        LatLng shopLatLng = new LatLng(Double.valueOf(shop.getGoogleMapX()), Double.valueOf(shop
                .getGoogleMapY()));
        double d = Math.abs(gps.getLatitude() - Double.valueOf(shop.getGoogleMapX())) / 2 ;
        double d2 = Math.abs(gps.getLatitude() - Double.valueOf(shop.getGoogleMapX())) / 2 ;
        LatLng demaLatLng = new LatLng(gps.getLatitude() + d, gps.getLongitude() + d2);
        LatLng demaLatLngB = new LatLng(gps.getLatitude() - 0.0012, gps.getLongitude() - d2);

        try {
            // Encoding makes spaces and non-ASCII characters in the shop name fit in the query;
            // for example "A B" becomes "A+B".
            String encodedName = URLEncoder.encode(shop.getName(), "UTF-8");
            String url = "https://www.consumer.gov.mo/api02/webmap.html?x=" + shop.getGoogleMapY() + "&y=" + shop
                    .getGoogleMapX() + "&mx=" + gps.getLongitude() + "&my=" + gps
                    .getLatitude() + "&s=" + encodedName;
            webMap.loadUrl(url);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Native map variant. It adds nothing while mMap is null.
     */
    private void setupMap() {

        LatLng myLatLng = new LatLng(gps.getLatitude(), gps.getLongitude());
        LatLng shopLatLng = new LatLng(Double.valueOf(shop.getGoogleMapX()), Double.valueOf(shop
                .getGoogleMapY()));
        // d is half the absolute latitude gap between the device and the shop. For example, 22.20
        // and 22.19 give d = 0.005. d2 uses the same expression, so it equals d.
        double d = Math.abs(gps.getLatitude() - Double.valueOf(shop.getGoogleMapX())) / 2 ;
        double d2 = Math.abs(gps.getLatitude() - Double.valueOf(shop.getGoogleMapX())) / 2 ;
        LatLng demaLatLng = new LatLng(gps.getLatitude() + d, gps.getLongitude() + d2);
        LatLng demaLatLngB = new LatLng(gps.getLatitude() - 0.0012, gps.getLongitude() - d2);

        LatLng demaLatLng2 = new LatLng(Double.valueOf(shop.getGoogleMapX()) + d, Double.valueOf
                (shop
                        .getGoogleMapY()) + d2);
        LatLng demaLatLngB2 = new LatLng(Double.valueOf(shop.getGoogleMapX()) - 0.0012, Double
                .valueOf
                        (shop
                                .getGoogleMapY()) - d2);

        if (mMap != null) {
            // Google Maps shows one info window at a time, so the window of the shop marker, added
            // last, is the one left open.
            mMap.addMarker(new MarkerOptions().position(myLatLng).title(getResources().getString(R.string.PIN_ME)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE))).showInfoWindow();
            mMap.addMarker(new MarkerOptions().position(shopLatLng).title(shop
                    .getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.shop_pin))).showInfoWindow();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(myLatLng);
            builder.include(shopLatLng);
            builder.include(demaLatLng);
            builder.include(demaLatLngB);
            builder.include(demaLatLng2);
            builder.include(demaLatLngB2);
            // The bounds cover all six points, so both markers fit with some margin around them.
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.1); // offset from edges of the map: 10% of screen width

            // This overload takes the screen size directly and does not wait for the map's layout.
            // With a width of 1080 px, the padding is 108 px.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height,
                    padding));


        }
    }
}
