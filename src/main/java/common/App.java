/*
 * Hosts a single web page in a full-screen AdvancedWebView and wraps it with buttons for calling,
 * emailing, sharing, opening social pages, going home and exiting. onCreate builds the whole
 * screen, installs a process-wide crash logger, starts a three-second splash and launches a
 * background thread that calls OnEverySecond each second. The splash layout doubles as the offline
 * overlay. Its tag stays non-null until the splash timer clears it, and only after that does the
 * per-second check show or hide it along with the connection-lost text.
 */
package common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webapp.OnlineSMSMessaging.R;

import im.delight.android.webview.AdvancedWebView;

import java.util.Locale;

public class App extends Activity {




    AdvancedWebView webView;
    AppModel Model;


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from the application context so the model does not hold this activity; the network
        // check below reads AppModel.Object rather than this field.
        Model = new AppModel(getApplicationContext());
        // Sets the default locale for the whole process, so later locale-dependent formatting uses
        // English whatever the device setting.
        Locale.setDefault(Locale.ENGLISH);

        // Replaces the default handler for every thread; an uncaught exception is logged and then
        // passed on to the handler that was in place before this class was loaded.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

                String threadname = "";
                if(t!=null)
                {
                    threadname = t.getName();
                }

                AppModel.WriteLog("ExceptionsLog",threadname,AppModel.getStackTrace(e));

                if(previousHandler!=null)
                {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });

        // Loaded into a static field on every onCreate, so a recreated activity replaces the
        // shared typeface; a missing asset makes createFromAsset throw and onCreate fail.
        FONT_REGULAR = Typeface.createFromAsset(this.getAssets(), "Proxima.ttf");

        setContentView(R.layout.main);
        tv_connectionLost = findViewById(R.id.tv_connectionLost);
        splashCtrl = findViewById(R.id.splashCtrl);
        // Any non-null tag marks the splash phase; OnEverySecond leaves the overlay alone while it
        // is set, so a successful network check cannot hide the splash early.
        splashCtrl.setTag("wait");
        rl_home = findViewById(R.id.rl_home);
        webView = findViewById(R.id.webView);


        // Overview mode with a wide viewport zooms a page out to fit the screen width, while the
        // zoom settings keep pinch zoom available.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        webView.loadUrl(WEB_URL);

        findViewById(R.id.fl_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // ACTION_CALL dials at once rather than opening the dialer and needs the
                    // call-phone permission; a SecurityException or missing handler lands in the
                    // catch and is reported, not thrown.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+15550100"));
                    startActivity(callIntent);


                }
                catch (Exception e)
                {
                    AppModel.ApplicationError(e, "App::fl_call");
                }
            }
        });

        findViewById(R.id.fl_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent Email = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW on a mailto URI opens the registered mail app; with none,
                    // startActivity throws ActivityNotFoundException and the catch reports it.
                    Email.setData(Uri.parse("mailto:info@textportal.example"));

                    startActivity(Email);

                }
                catch (Exception e)
                {
                    AppModel.ApplicationError(e, "App::fl_email");
                }
            }
        });

        findViewById(R.id.fl_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              try{

                  // Opened inside the embedded web view rather than an external app, so Back
                  // returns to the site through the web history.
                  webView.loadUrl( "https://www.facebook.com/textportal" );


              } catch(Exception e){
                  AppModel.ApplicationError(e, "App::fl_fb");
              }
            }
        });

        findViewById(R.id.fl_tw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    webView.loadUrl( "https://twitter.com/intent/tweet?original_referer=http%3A%2F%2Fm.textportal.example%2F&ref_src=twsrc%5Etfw&text=m.textportal.example&tw_p=tweetbutton&url=http%3A%2F%2Fm.textportal.example%2F" );

                }
                catch(Exception e){
                    AppModel.ApplicationError(e, "App::fl_tw");
                }
            }
        });



        findViewById(R.id.fl_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // Finishing the activity also makes isDestroyed true, which ends the
                    // network-check loop.
                    finish();
                }
                catch(Exception e)
                {
                    AppModel.ApplicationError(e, "App::fl_exit");
                }
            }
        });

        findViewById(R.id.fl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    Share();
                }
                catch (Exception e){
                    AppModel.ApplicationError(e, "App::fl_share");
                }
            }
        });


        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // Loading the start page adds a history entry rather than clearing earlier
                    // ones, so Back can still step through them.
                    webView.loadUrl(WEB_URL);
                }
                catch(Exception e){
                    AppModel.ApplicationError(e, "App::iv_home");
                }
            }
        });





        // Hide the splash screen after three seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs on the main thread, because the Handler was created there in onCreate;
                // clearing the tag hands the overlay to OnEverySecond.
                splashCtrl.setTag(null);
                splashCtrl.setVisibility(View.GONE);

            }
        },3000);


        // Check the network state once every second
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops at one check per second until the activity is destroyed; an interrupt is
                // only printed and the loop carries on.
                while (!isDestroyed()) {

                    OnEverySecond();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }


            }
        }).start();



    }






    private void Share (){

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Both values come from the web view, so they match whatever page the user has reached,
        // and they may be null before a page has loaded.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,webView.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT,webView.getUrl());
        startActivity(Intent.createChooser(sharingIntent, "Share URL via"));

    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first; only when none is left does the activity
        // handle it and close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    public void OnEverySecond()
    {

        // OnEverySecond is called from the background thread, so the view changes are posted to
        // the UI thread, where views must be touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                  if(splashCtrl.getTag() == null) {

                      // Offline, the overlay reappears with the connection-lost text and stays
                      // until a later tick finds the network again, which then hides both.
                      if (AppModel.Object.IsNetworkAvailable()) {

                          tv_connectionLost.setVisibility(View.GONE);
                          splashCtrl.setVisibility(View.GONE);

                      } else {

                          tv_connectionLost.setVisibility(View.VISIBLE);
                          splashCtrl.setVisibility(View.VISIBLE);

                      }
                  }
            }
        });


    }

    private static final String WEB_URL = "https://m.textportal.example";


    //-----Controls-----
    RelativeLayout rl_home;
    TextView tv_connectionLost;
    RelativeLayout splashCtrl;

    /**
     * Public and static so the typeface can be read without an instance of this activity.
     */
    public static Typeface FONT_REGULAR;

    // The default handler from before onCreate set its own; kept once, so a recreated activity
    // does not hand on to the handler of the one before it.
    static Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

}
