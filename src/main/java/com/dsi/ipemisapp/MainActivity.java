/*
 * Hosts a web portal in a full-screen WebView and switches between it, a splash image, a
 * no-internet screen and a technical-error overlay according to connectivity and page-load events.
 * onCreate finds the views, configures the WebView and pull-to-refresh, then runs the connectivity
 * check at once and again 100 ms later. While the activity is resumed, a connectivity broadcast
 * receiver calls onNetworkChange, which reloads the page held in currentUrl. The inner page client
 * updates currentUrl on each page start and finish. File inputs in the page open the system
 * chooser, and onActivityResult hands the chosen files back through a stored callback.
 */
package com.dsi.ipemisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainActivity extends AppCompatActivity implements NetworkChangeReceiver.NetworkChangeListener {

    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private WebView webView;
    private View noInternetView,technicalErrorView;
    /**
     * Pending callback for the page's file input, held from onShowFileChooser until
     * onActivityResult answers it; it is reset to null once answered or when the chooser cannot be
     * launched.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static final String URL = "https://webportal.example/";
    /**
     * Last URL the WebView started or finished loading, so refresh and network-change reloads
     * return the user to that page rather than to the start address.
     */
    private String currentUrl;
    private NetworkChangeReceiver networkChangeReceiver;
    private ConstraintLayout mainLayout;
    private ImageView backgroundImageView; // Background Image View

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Disable dark mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Set the status bar color
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
        // The placeholder stays up only until the first connectivity check, which hides it in both
        // of its branches.
        findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
        // Initialize WebView, NoInternetView, and SwipeRefreshLayout
        initViews();

        // WebView Settings and Client
        setupWebView();

        // SwipeRefreshLayout Setup
        setupSwipeRefresh();

        // Initially load the URL
        currentUrl = URL;
        // When connected, this call and the one repeated 100 ms later each reset currentUrl to the
        // portal address and load it. If the first call finds no network, the delayed call checks
        // again without waiting for a broadcast.
        checkInternetConnectionAndLoad();

        // Check again after a short delay
        new android.os.Handler().postDelayed(this::checkInternetConnectionAndLoad, 100);

        // Create the network change receiver (registered in onResume)
        networkChangeReceiver = new NetworkChangeReceiver(this);
    }

    /**
     * Must run before setupWebView, setupSwipeRefresh and any connectivity check, because all of
     * them dereference the fields filled here.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.mainLayout);
        backgroundImageView = findViewById(R.id.splashImage); // Initialize background image view
        backgroundImageView.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.webView);
        noInternetView = findViewById(R.id.noInternetView);
        technicalErrorView = findViewById(R.id.technicalErrorView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
    }

    private void setupWebView() {
        webView.setWebViewClient(new myWebClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored before launching so that onActivityResult can answer it.
                // If no app handles the chooser intent, it is dropped and false tells WebView the
                // chooser was not shown.
                mUploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();

                try {
                    startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    mUploadMessage = null;
                    return false;
                }
                // Returning true commits to invoking mUploadMessage later, which onActivityResult
                // does with the chosen URIs or null.
                return true;
            }
        });

        // WebView Settings
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Pages are never served from cache, so a load without network reaches onReceivedError
        // instead of showing a stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Clear the previous session
        webView.clearCache(true);
        webView.clearHistory();

        // Set WebView background color
        webView.setBackgroundColor(Color.TRANSPARENT);


    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            checkInternetConnectionAndReload();
            // The spinner is cleared as soon as the load is requested, not when the page finishes.
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering in onResume and unregistering in onPause keeps onNetworkChange limited to
        // the foreground. The two calls must stay paired, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Unlike checkInternetConnectionAndReload, this always returns to the start address. The
     * offline branch leaves technicalErrorView as it was, so an earlier error overlay can remain.
     */
    private void checkInternetConnectionAndLoad() {
        if (isConnected()) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
            findViewById(R.id.placeholder).setVisibility(View.GONE);
            noInternetView.setVisibility(View.GONE);
            technicalErrorView.setVisibility(View.GONE); // Hide technical error view
            webView.setVisibility(View.VISIBLE);
            backgroundImageView.setVisibility(View.GONE);
            currentUrl = URL;
            webView.loadUrl(URL);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            findViewById(R.id.placeholder).setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
            backgroundImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads currentUrl; for example, after browsing to a subpage and losing then regaining the
     * network, that subpage is requested again, not the portal start.
     */
    private void checkInternetConnectionAndReload() {
        Log.d("WebView1234", "Reload");
        if (isConnected()) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
            findViewById(R.id.placeholder).setVisibility(View.GONE);
            noInternetView.setVisibility(View.GONE);
            technicalErrorView.setVisibility(View.GONE); // Hide technical error view
            backgroundImageView.setVisibility(View.GONE);
            Log.d("WebView1234", "Loading URL: " + currentUrl);
            webView.loadUrl(currentUrl);
            webView.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            findViewById(R.id.placeholder).setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
            backgroundImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // A result that arrives with no pending callback is dropped.
            if (mUploadMessage == null) return;

            // parseResult yields null when the user cancels. Passing that null still completes the
            // request, which the page needs before its file input can open a chooser again.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            mUploadMessage.onReceiveValue(results);
            mUploadMessage = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so a load may start before the
        // link works and end in onReceivedError.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @Override
    public void onNetworkChange(boolean isConnected) {
        Log.d("NetworkChange", "Network status changed: " + (isConnected ? "Connected" : "Disconnected"));
        // The flag from the broadcast is only logged. The state is read again through isConnected,
        // so connect and disconnect events run the same reload logic.
        checkInternetConnectionAndReload();
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebView1234", "Page started loading: " + url);
            // Tracking every page start keeps currentUrl on redirects and followed links, not just
            // on loads started by this activity.
            currentUrl = url;
            // The splash image doubles as a loading cover for each navigation, and onPageFinished
            // or onReceivedError hides it again.
            backgroundImageView.setVisibility(View.VISIBLE);
            technicalErrorView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("WebView1234", "Page finished loading: " + url);
            backgroundImageView.setVisibility(View.GONE);

            currentUrl = url;
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("WebView1234", "Error: " + description + " (" + errorCode + ")");
            // Besides the next page start, the connected branch of either connectivity check also
            // hides the error overlay.
            backgroundImageView.setVisibility(View.GONE);

            // The overlay stays until the next page start hides it.
            technicalErrorView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
