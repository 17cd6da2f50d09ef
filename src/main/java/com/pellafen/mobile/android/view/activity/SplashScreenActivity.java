package com.pellafen.mobile.android.view.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.service.RetrieveRetailerListsService;
import com.pellafen.mobile.android.view.ThemeResolver;

import java.util.List;

/**
 * Shows the splash screen for up to SPLASH_TIME ms while starting the retailer list service, then
 * enters the app. A touch skips the wait.
 */
public class SplashScreenActivity extends Activity {
   /**
    * In milliseconds. The loading loop sleeps in 100 ms steps, checking for cancellation 50 times.
    */
   private static final int SPLASH_TIME = 5000;
   private LoadingTask loadingTask;
   
   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle icicle) {
       // The theme must be set before super.onCreate and setContentView to apply to this screen.
       ThemeResolver.getInstance(getApplicationContext()).setTheme(this);
       super.onCreate(icicle);
       setContentView(R.layout.splash);

       loadingTask = new LoadingTask();
       loadingTask.execute();
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         // Go inside application immediately when user touches the screen.
         // Check the loading task.
         if (loadingTask != null && !loadingTask.finishedStatus) {
            loadingTask.cancel(true);
            loadingTask = null;
         }
      }
      
      return true;
   }
   
   private void goInsideApp() {
      // Start the HomeActivity only if no other instance is already running
      if (needStartApp()) {
         startActivity(new Intent(getApplicationContext(), HomeActivity.class));
      }
      
      finish();
   }
      
	/**
	 * Looks through up to 1024 running tasks. The first one whose base activity belongs to this
	 * package decides. If none does, the app is started.
	 */
	private boolean needStartApp() {
		boolean startApp = true;
      // Get the activity manager
      ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      // Get a list of running tasks
      List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1024);

      if (!taskInfoList.isEmpty()) {
         String appPackageName = getPackageName();
         // Iterate over the list of tasks
         for (ActivityManager.RunningTaskInfo task : taskInfoList) {
            // The first task of this application decides: start the app only
            // if this splash screen is its sole activity
            if (appPackageName.equals(task.baseActivity.getPackageName())) {
               if (task.numActivities == 1) {
                  startApp = true;
               } else {
                  startApp = false;   
               }
               break;
            }
         }
      }

      return startApp;
	}
   
   class LoadingTask extends AsyncTask<Void, Void, Void> {
      public boolean finishedStatus = false;
      
      @Override
      protected Void doInBackground(Void... params) {
         try {
            if (!((PGApplication) getApplication())
                  .isServiceRunning(RetrieveRetailerListsService.class.getName())) {
               startService(new Intent(getApplicationContext(),
                     RetrieveRetailerListsService.class));
            }
            
            // Wait a few seconds and then stop.
            for (int i = 0; i < SPLASH_TIME; i += 100) {
               Thread.sleep(100);
               
               // cancel(true) usually interrupts the sleep, which ends the loop through the catch.
               // This check covers an interrupt that arrives between sleeps.
               if (isCancelled()) {
                  break;
               }
            }
         } catch (InterruptedException ie) {
         }
         return null;
      }
      
      @Override
      protected void onCancelled() {
         super.onCancelled();
         goInsideApp();
      }
      
      @Override
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         goInsideApp();
         this.finishedStatus = true;
      }
   }
}
