/*
 * Splash screen that shows the app version, sets list sorting to ascending and downloads
 * calculator form definitions before moving on to TabsActivity. onCreate builds a timer thread but
 * does not start it. CalcFormTask fetches the forms in the background, saves each one through
 * CalcPreferences on the UI thread, and only then starts the thread. The thread waits out
 * _splashTime, or stops early when a tap clears _active, and then finishes this activity and opens
 * the tabs screen.
 */
package cz.nordevio.fio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.GetOrderVersion;
import cz.nordevio.fio.api.ListCalcForm;
import cz.nordevio.fio.calculator.CalcPreferences;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.helper.SortHelper;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class SplashScreenActivity extends Activity {

    /**
     * Version string sent with the form request, copied from AppData when the class loads.
     */
    public static String appVersion = AppData.appVersion;
    private CalcFormTask task;
    private ProgressBar progressBar;
    private TextView progressBarLabel;
    Thread splashTread;
    Button leftButton;
    LinearLayout overviewButton;
    LinearLayout cardsButton;
    LinearLayout helpButton;
    /**
     * A tap clears _active to end the wait early; _splashTime is the wait in milliseconds, which
     * the background task shortens.
     */
    protected boolean _active = true;
    protected int _splashTime = 4000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // nastaveni textu "verze aplikace", ktery udava aktualni build

        TextView tvAbout = (TextView) findViewById(R.id.tvAbout);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (version != null) {
                String versionToDisplay = new StringBuilder(getString(R.string.info_version)).append(" ").append(version).toString();
                tvAbout.setText(versionToDisplay);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("MainActivity", "Nelze urcit package name");
        }

        initSortHelper();

        progressBar = (ProgressBar) findViewById(R.id.splash_progress_bar);
        progressBarLabel = (TextView) findViewById(R.id.splash_progress_bar_label);

        splashTread = new Thread() {
          @Override
          public void run() {
              int waited = 0;
              try {
                  // Polls in 100 ms steps; with _splashTime at 3000 the loop sleeps 30 times. If a
                  // tap clears _active first, waited stops growing and the loop exits.
                  while (_active && (waited < _splashTime)) {
                      sleep(100);
                      if (_active) {
                          waited += 100;
                      }
                  }
              } catch (InterruptedException e) {
                  // do nothing
              } finally {
                  // The finally block runs both on normal exit and on interruption, so
                  // TabsActivity is opened either way.
                  finish();
                  Intent i = new Intent(SplashScreenActivity.this, TabsActivity.class);
                  startActivity(i);
              }
          }
        };

        // The task receives the unstarted thread and starts it from onPostExecute.
        task = new CalcFormTask(this, splashTread, progressBar, progressBarLabel);
        task.execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {

        // A tap counts only once the task is no longer RUNNING, so the splash cannot be skipped
        // while forms are loading; every touch is consumed.
        if (evt.getAction() == MotionEvent.ACTION_DOWN && task.getStatus() != AsyncTask.Status.RUNNING)
            _active = false;
        return true;
    }

    // nastaveni ASCENDING jako vychoziho razeni.
    private void initSortHelper() {
        SortHelper.setSort(SortHelper.Sort.ASCENDING, this);
    }

    private class CalcFormTask extends AsyncTask<Void, Void, ListCalcForm> {

        private ProgressBar progressBar;
        private TextView progressBarLabel;
        private SplashScreenActivity activity;
        private Thread splashTread;
        private GetOrderVersion getOrderVersion;
        private GetOrderVersion getDirectOrderVersion;

        public CalcFormTask(SplashScreenActivity activity, Thread splashTread, ProgressBar progressBar, TextView progressBarLabel) {
            this.activity = activity;
            this.splashTread = splashTread;
            this.progressBar = progressBar;
            this.progressBarLabel = progressBarLabel;
        }

        private void showLoading() {
            progressBar.setVisibility(View.VISIBLE);
            progressBarLabel.setVisibility(View.VISIBLE);
            progressBarLabel.setText("Aktualizuji data ze serveru...");
        }

        private void hideLoading() {
            progressBar.setVisibility(View.GONE);
            progressBarLabel.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected ListCalcForm doInBackground(Void... params) {
            // Takes 1000 ms off the wait that follows loading, so the default of 4000 becomes
            // 3000.
            _splashTime -= 1000;
            // webClient pro ulozeni formularu pro kalkulacky
            ListCalcForm listCalcForm = ListCalcForm.getInstance(appVersion);
            
            try {
                WebClient.setContext(SplashScreenActivity.this);
                // Request and JSON failures are only printed; the same ListCalcForm instance is
                // still returned, and onPostExecute works from whatever form list it holds.
                listCalcForm.sendRequest(AppData.getToken());
            } catch (ApplicationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return listCalcForm;
        }

        @Override
        protected void onPostExecute(ListCalcForm result) {
            if (result != null) {
                ArrayList<ListCalcForm.Forms> formList = result.getCalcFormList();
                // Each form's id, description and type are saved in a separate call; a null list
                // saves nothing.
                if (formList != null) {
                    for (int i = 0; i < formList.size(); i++) {
                        CalcPreferences.saveForm(formList.get(i).getFormId(), formList.get(i).getDescription(), formList.get(i).getType(), activity);
                    }
                }
            }

            // The thread is started here, after the forms are stored, so the timer begins only
            // once loading is over; a Thread can be started only once, and onCreate executes the
            // task once.
            splashTread.start();
        }

    }

    /**
     * Fetches the default portfolio id off the main thread and discards the result; failures are
     * only printed.
     */
    private class defaultPortfolioTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                PortfolioIdHolder.getId();
            } catch (ApplicationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
