/*
 * Check what App does at launch and on each control: the loaded address and WebView settings,
 * splash timing, link buttons, call and email intents, the share chooser, exit, and back
 * navigation. ShadowWebView records loaded URLs, history and goBack calls without real network
 * traffic, and the Activity shadow queues the intents the screen starts.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;

import com.webapp.OnlineSMSMessaging.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

// The screen's jobs, through common.App as Robolectric launches it from the manifest.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The address App must load at start and again on the home button.
     */
    static final String HOME = "https://m.textportal.example";

    App app;
    ShadowWebView web;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(App.class).setup().get();
        // The shadow gives tests control of history and a count of goBack calls.
        web = shadowOf(app.webView);
    }

    void click(int id) {
        app.findViewById(id).performClick();
    }

    @Test
    public void startShowsTheSiteWithItsSettingsSplashAndFont() {
        WebSettings settings = app.webView.getSettings();
        assertEquals(HOME, app.webView.getUrl());
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getBuiltInZoomControls());
        assertTrue(settings.getLoadWithOverviewMode());
        assertTrue(settings.getUseWideViewPort());
        assertEquals(View.VISIBLE, app.findViewById(R.id.splashCtrl).getVisibility());
        assertNotNull(App.FONT_REGULAR);
    }

    @Test
    public void splashHidesAfterThreeSeconds() {
        View splash = app.findViewById(R.id.splashCtrl);
        // Still visible at 2900 ms and gone once 100 ms more reach 3000 ms, which pins the hide to
        // a three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void homeFacebookAndTwitterLoadTheirPages() {
        click(R.id.fl_fb);
        assertEquals("https://www.facebook.com/textportal", app.webView.getUrl());
        click(R.id.fl_tw);
        // Only the prefix is checked, because the query carries the tweet text.
        assertTrue(app.webView.getUrl().startsWith("https://twitter.com/intent/tweet?"));
        click(R.id.rl_home);
        assertEquals(HOME, app.webView.getUrl());
    }

    @Test
    public void callAndEmailStartTheirIntents() {
        click(R.id.fl_call);
        // Started intents come back in start order, so each read takes the one from the click just
        // before it.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());

        click(R.id.fl_email);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto:info@textportal.example", email.getDataString());
    }

    @Test
    public void shareSendsTheShownPage() {
        // Loading the Facebook page first makes the shared address known.
        click(R.id.fl_fb);
        click(R.id.fl_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share URL via", chooser.getStringExtra(Intent.EXTRA_TITLE));

        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Requiring a title keeps the next check from passing as null equals null.
        assertNotNull(app.webView.getTitle());
        assertEquals(app.webView.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.facebook.com/textportal", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitFinishes() {
        click(R.id.fl_exit);
        assertTrue(app.isFinishing());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        // Two history entries make canGoBack true, so the first back press navigates rather than
        // finishing.
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory("https://www.facebook.com/textportal");
        app.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(app.isFinishing());

        app.onBackPressed();
        // After one goBack, nothing is left behind the current entry, so the second press finishes
        // with no further goBack.
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(app.isFinishing());
    }
}
