/*
 * Sends one form-encoded POST carrying the user id and an argument to a server script picked by
 * class name, on a pool thread. The result is 1 only for HTTP 200 and 0 for any other status or
 * any exception. On the main thread the result goes to Runs only when the class name is "Runs".
 * Each call copies its arguments into a new UrlSql, so calls made close together do not overwrite
 * each other's data. The outer object only keeps the latest task for onStop.
 */
package com.ixnetia.solitaire;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlSql
{
   private AsyncTask asyncTask;
   private String arg = null;
   private String className = null;

   void onStop()
   {
      if (asyncTask != null) asyncTask.cancel(true);
   }

   void task(String className, String arg)
   {
      final UrlSql i = new UrlSql();
      i.arg = arg;
      i.className = className;
      asyncTask = new AsyncTask<Void, Void, Integer>()
      {
         @Override
         protected Integer doInBackground(Void... voids)
         {
            return i.doIn();
         }

         @Override
         protected void onPostExecute(Integer code)
         {
            i.onPost(code);
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   // Main Thread, done
   private void onPost(Integer code)
   {
      if(className.equals("Runs")) Act.act.runs.update_url_done(code);
   }

   // Thread 2
   private int doIn()
   {
      // For example, className "Runs" yields the script set_runs.php.
      String href = "http://cards.example/php/set_" + className.toLowerCase() + ".php";
      String post = "did=" + Act.act.user.id + "&arg=" + arg + "&code=YOUR_WEB_CODE";
      OutputStream out = null;
      HttpURLConnection urlConnection = null;
      int code = 0;
      try
      {
         URL url = new URL(href);
         urlConnection = (HttpURLConnection)url.openConnection();
         urlConnection.setRequestMethod("POST");
         urlConnection.setDoOutput(true);
         urlConnection.setDoInput(true);
         urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

         out = urlConnection.getOutputStream();
         out.write(post.getBytes("UTF-8"));
         // Reading the response code completes the request; any exception before this returns 0
         // through the catch.
         code = urlConnection.getResponseCode();
      }
      catch (Exception e)
      {
         return 0;
      }
      finally
      {
         try
         {
            if (out != null) out.close();
            if (urlConnection != null) urlConnection.disconnect();
         }
         catch (Exception ignore){}
      }

      // Only 200 counts as success, so 201, redirects and errors all give 0.
      if(code == HttpURLConnection.HTTP_OK) return 1;
      return 0;
   }
}
