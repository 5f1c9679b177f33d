/*
 * Submits the player's statistics to a web page by opening a browser on a data: URL that holds an
 * HTML form, which posts itself as soon as it loads. taskForm stores the values in fields and
 * starts a background task. That task builds the form and launches the browser intent. onPost
 * shows an "unsupported" message when the launch threw.
 */
package com.ixnetia.solitaire;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.URLEncoder;

class UrlTopGamers
{
   private String user;
   private int played;
   private int record;
   private int rating;
   private int looted;
   private int wins;
   protected static final String className = DialogyNewGame.class.getSimpleName();
   private AsyncTask asyncTask;

   void onStop()
   {
      if(asyncTask != null)asyncTask.cancel(true);
   }

   void taskForm(String user, int played, int record, int rating, int looted, int wins)
   {
      this.user = user;
      this.played = played;
      this.record = record;
      this.rating = rating;
      this.looted = looted;
      this.wins = wins;
      asyncTask = new AsyncTask<Void, Void, Boolean>()
      {
         @Override
         protected Boolean doInBackground(Void... uris)
         {
            return doIn();
         }

         @Override
         protected void onPostExecute(Boolean result)
         {
            onPost(result);
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   private boolean doIn()
   {
      Intent webIntent = new Intent();
      try
      {
         String browserPackage = "com.android.browser";
         String browserActivity = "com.android.browser.BrowserActivity";
         webIntent.setComponent(new ComponentName(browserPackage, browserActivity));
         webIntent.setAction(Intent.ACTION_VIEW);
         // URLEncoder turns spaces into '+', which would stay a literal plus inside a data URL, so
         // they are rewritten as %20: "<body onLoad" becomes "%3Cbody%20onLoad".
         String data = "data:text/html," + URLEncoder.encode(getHtmlForm(), "UTF-8").replaceAll("\\+", "%20");
         Uri uri = Uri.parse(data);
         // NO_HISTORY keeps the browser page off the back stack once the user leaves it.
         webIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         webIntent.setData(uri);
         // If the stock browser activity is not installed, clearing the component lets the system
         // pick any app that views the data URI. If none exists, startActivity throws and doIn
         // returns false.
         if (Act.act.getPackageManager().resolveActivity(webIntent, 0) == null) webIntent.setComponent(null);
         Act.act.startActivity(webIntent);
      }
      catch (Exception e)
      {
         return false;
      }
      return true;
   }

   private String getHtmlForm()
   {
      String device = Str.getBrandDevice();
      // The onLoad handler submits the form at once, so the user never has to press anything.
      String formHtml = "<html><body onLoad=document.getElementById('form').submit()><form id='form' target='_parent' method='POST' action='http://cards.example/'>";
      formHtml += "<input type='hidden' name='id' value=''/>";
      // The user field joins the player name and the device text with a hyphen.
      formHtml += "<input type='hidden' name='user' value='" + user + "-" + device + "' />";
      formHtml += "<input type='hidden' name='played' value='" + played + "' />";
      formHtml += "<input type='hidden' name='record' value='" + record + "' />";
      formHtml += "<input type='hidden' name='rating' value='" + rating + "' />";
      formHtml += "<input type='hidden' name='looted' value='" + looted + "' />";
      formHtml += "<input type='hidden' name='wins' value='" + wins + "' />";
      formHtml += "<input type='hidden' name='code' value='YOUR_WEB_CODE' />";
      formHtml += "</form></body></html>";
      return formHtml;
   }

   private void onPost(Boolean result)
   {
      if (!result) Msg.msg(R.string.unsupported);
   }

}
