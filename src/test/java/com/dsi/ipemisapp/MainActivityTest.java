/*
 * Robolectric tests that drive MainActivity through launch, connectivity broadcasts,
 * pull-to-refresh, page events and file upload, then check which views show and what the WebView
 * loaded. start builds the activity, optionally with no network, and the helpers read view
 * visibility, background colour and the WebView's installed clients. visit and showFileChooser
 * call those clients directly instead of loading real pages, so each test controls the order of
 * events. picked records what the activity hands back to the page's file callback.
 */
package com.dsi.ipemisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * PORTAL is the URL expected on launch, and PAGE stands for the page in view, used to show
     * that refreshing and reconnecting reload the current page rather than the portal.
     */
    private static final String PORTAL = "https://webportal.example/";
    private static final String PAGE = "https://webportal.example/schools";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Holds every array handed to the file callback, in order and including nulls, so both the
     * count and the values can be checked. JUnit makes a fresh test instance per test, so it
     * starts empty each time.
     */
    private final List<Uri[]> picked = new ArrayList<>();

    private void start(boolean online) {
        // The network is cleared before setup so the activity already sees it missing when it is
        // created. The online path keeps the shadow's default network, which the online tests
        // expect to count as connected.
        if (!online) setNetwork(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Passing null leaves no active network, which NetworkChangeReceiver reports as disconnected.
     */
    private static void setNetwork(NetworkInfo networkInfo) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(networkInfo);
    }

    private void broadcastConnectivity() {
        // The broadcast is only queued on the main looper, so idling it runs the receiver before
        // the test asserts anything.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int background() {
        // Assumes the layout's background is a plain ColorDrawable and throws ClassCastException
        // if it is not.
        return ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor();
    }

    private ShadowWebView webView() {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private WebViewClient pageClient() {
        return webView().getWebViewClient();
    }

    /**
     * Only the start callback fires and nothing is loaded, so PAGE can only become the last loaded
     * URL later if the activity loads it itself.
     */
    private void visit(String url) {
        pageClient().onPageStarted(activity.findViewById(R.id.webView), url, null);
    }

    private void assertReadable(int id) {
        assertEquals(View.VISIBLE, visibility(id));
        // Requires the view to be visible and to hold text that is not blank.
        assertFalse(((TextView) activity.findViewById(id)).getText().toString().trim().isEmpty());
    }

    private void assertOffline() {
        // The offline screen has a white background, no WebView and a readable no-internet
        // message.
        assertEquals(activity.getColor(R.color.white), background());
        assertEquals(View.GONE, visibility(R.id.webView));
        assertReadable(R.id.noInternetView);
    }

    private boolean showFileChooser() {
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            // The activity is expected to start this intent, and
            // fileUploadHandsPickedFileToPageOnce checks its action.
            @Override public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            }
        };
        // Adds each delivered array to picked, null included, so a cancelled pick still counts as
        // one delivery.
        ValueCallback<Uri[]> callback = picked::add;
        // Returns the chrome client's own answer, where true means it kept the callback and will
        // answer later.
        return webView().getWebChromeClient().onShowFileChooser(activity.findViewById(R.id.webView), callback, params);
    }

    @Test
    public void launchOnlineShowsPortal() {
        start(true);
        assertEquals(View.GONE, visibility(R.id.placeholder));
        assertEquals(View.GONE, visibility(R.id.splashImage));
        assertEquals(View.GONE, visibility(R.id.noInternetView));
        assertEquals(View.GONE, visibility(R.id.technicalErrorView));
        assertEquals(View.VISIBLE, visibility(R.id.webView));
        assertEquals(activity.getColor(R.color.primary), background());
        assertEquals(PORTAL, webView().getLastLoadedUrl());
        WebSettings settings = ((WebView) activity.findViewById(R.id.webView)).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // The page is always fetched from the network instead of the WebView cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.supportZoom() && settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());
        assertEquals(activity.getColor(R.color.primary), activity.getWindow().getStatusBarColor());
        // The app forces light mode whatever the system setting is.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void launchOfflineShowsNoInternet() {
        start(false);
        assertOffline();
        assertEquals(View.GONE, visibility(R.id.placeholder));
        assertEquals(View.GONE, visibility(R.id.splashImage));
    }

    @Test
    public void connectivityBroadcastsReachTheScreenWhileResumed() {
        start(true);
        visit(PAGE);
        setNetwork(null);
        broadcastConnectivity();
        assertOffline();

        // A network that is only CONNECTING must already count as online, because the receiver
        // uses isConnectedOrConnecting.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        broadcastConnectivity();
        assertEquals(View.VISIBLE, visibility(R.id.webView));
        assertEquals(View.GONE, visibility(R.id.noInternetView));
        // After reconnecting, the page that was in view is reloaded instead of the portal.
        assertEquals(PAGE, webView().getLastLoadedUrl());
        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("NetworkChange");
        assertTrue(told.get(told.size() - 1).msg.endsWith(": Connected"));

        // While paused, losing the network leaves the WebView showing, so broadcasts then do not
        // reach the screen.
        controller.pause();
        setNetwork(null);
        broadcastConnectivity();
        assertEquals(View.VISIBLE, visibility(R.id.webView));

        controller.resume();
        // A new broadcast after resume is needed before the offline screen appears.
        broadcastConnectivity();
        assertOffline();
    }

    @Test
    public void pullToRefreshReloadsCurrentPageAndStopsSpinner() throws Exception {
        start(true);
        visit(PAGE);
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        // The listener is read from SwipeRefreshLayout's private field through reflection. This
        // breaks if the library renames that field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting the spinner on first means the false check below shows that onRefresh stopped
        // it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertFalse(layout.isRefreshing());
        assertEquals(PAGE, webView().getLastLoadedUrl());
        assertEquals(activity.getColor(R.color.primary), background());
    }

    @Test
    public void pageStartShowsSplashAndFinishHidesIt() {
        start(true);
        visit(PAGE);
        assertEquals(View.VISIBLE, visibility(R.id.splashImage));
        assertEquals(View.GONE, visibility(R.id.technicalErrorView));
        pageClient().onPageFinished(activity.findViewById(R.id.webView), PAGE);
        assertEquals(View.GONE, visibility(R.id.splashImage));
    }

    @Test
    public void loadErrorShowsOverlayUntilNextPageStart() {
        start(true);
        visit(PAGE);
        // The error arrives before onPageFinished, and the overlay must stay after the finish
        // while the splash is hidden.
        pageClient().onReceivedError(activity.findViewById(R.id.webView), WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", PAGE);
        pageClient().onPageFinished(activity.findViewById(R.id.webView), PAGE);
        assertReadable(R.id.technicalErrorView);
        assertEquals(View.GONE, visibility(R.id.splashImage));
        // Only the next page start clears the error overlay.
        visit(PORTAL);
        assertEquals(View.GONE, visibility(R.id.technicalErrorView));
    }

    @Test
    public void fileUploadHandsPickedFileToPageOnce() {
        start(true);
        assertTrue(showFileChooser());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/file/7");
        // The shadow passes this result to the activity's onActivityResult.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        // Sending the same result again must not reach the page a second time, so the count stays
        // at one.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, picked.size());
        assertEquals(file, picked.get(0)[0]);

        showFileChooser();
        // A cancelled pick still answers the page, with null.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, picked.size());
        assertNull(picked.get(1));
    }

    @Test
    public void noFilePickerDropsTheCallback() {
        start(true);
        // startActivity now throws ActivityNotFoundException when no activity handles the chooser
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(showFileChooser());
        // A late result must find no callback, so the activity gave it up when it returned false.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://late")));
        assertTrue(picked.isEmpty());
    }
}
