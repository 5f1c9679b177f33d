/*
 * Downloads a zip archive from a link on a background task and splits its entries into three
 * optional text lists (hints, names, links) and a list of scaled images paired with their file
 * names. onPre runs first on the calling thread, resets the lists and shows progress. doIn then
 * fills the shared fields on a pool thread. onPost runs on the main thread, hides progress and
 * passes the results to the one consumer that matches the name given to download_start. On failure
 * the consumer receives empty arrays and null texts.
 */
package com.ixnetia.solitaire;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UrlListImage
{
   protected static final String className = UrlListImage.class.getSimpleName();
   /**
    * Kept so onStop can cancel the download; a cancelled AsyncTask skips onPostExecute, so onPost
    * then never runs.
    */
   private AsyncTask asyncTask;
   private ArrayList<String> listName = null;
   private ArrayList<Drawable> listDrawable = null;
   protected String name = null;
   private String hints = null;
   private String links = null;
   private String names = null;
   private String href= null;

   void onStop()
   {
      if (asyncTask != null) asyncTask.cancel(true);
   }

   void download_start(String name, String href)
   {
      this.name = name;
      this.href = href;
      Logs.w("nameList: " + name);
      // onPre runs synchronously before the task starts, so the lists are new and empty before the
      // background thread adds to them.
      onPre();
      asyncTask = new AsyncTask<Void, Void, Integer>()
      {
         @Override
         protected Integer doInBackground(Void... uris)
         {
            return doIn();
         }

         @Override
         protected void onPostExecute(Integer result)
         {
            onPost(result);
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   // Main Thread, progress
   private void onPre()
   {
      Act.act.progress(View.VISIBLE);
      listName = new ArrayList<String>();
      listDrawable = new ArrayList<Drawable>();
      names = links = hints = null;
   }

   // Thread 2
   private int doIn()
   {
      Act.act.checkPacketsThrow();
      String urlInStr = Str.overlockHref(href);
      ZipInputStream zipInputStream = null;
      HttpURLConnection urlConnection = null;
      try
      {
         URL url = new URL(urlInStr);
         urlConnection = (HttpURLConnection)url.openConnection();
         // Asks the server not to keep the connection alive after the archive is sent.
         urlConnection.setRequestProperty("connection", "close");
         zipInputStream = new ZipInputStream(urlConnection.getInputStream());
         ZipEntry zipEntry = null;
         String fileName;
         while(true)
         {
            // text entries carry the lists, all other entries are images
            zipEntry = zipInputStream.getNextEntry();
            if(zipEntry == null ) break;
            fileName = zipEntry.getName();
            // The extension is the second dot-separated part: "king.png" gives "png", while
            // "a.b.txt" gives "b" and is handled as an image. A name without a dot throws here,
            // and the catch below fails the whole download.
            String ext = fileName.split("\\.")[1];
            // readText consumes only the current entry, because the zip stream reports end-of-data
            // at each entry boundary, so getNextEntry can continue.
            if (ext.equals("txt")) readText(fileName, zipInputStream);
            else
            {
               // The name is added at the same index as its drawable below, so the two lists stay
               // aligned for the consumers.
               listName.add(fileName.split("\\.")[0]);
               Drawable draw = Drawable.createFromStream(zipInputStream, fileName);
               listDrawable.add(Act.act.ut.drawableScaled(draw));
            }
         }
      }
      catch (Exception e)
      {
         Logs.i();
         return 0;
      }
      finally
      {
         try
         {
            if (zipInputStream != null) zipInputStream.close();
            if (urlConnection != null) urlConnection.disconnect();
         }
         catch (IOException ignore){}
      }
      return 1;
   }

   /**
    * Rebuilds the entry text line by line with "\n" endings, so "a\r\nb" becomes "a\nb\n". The
    * reader is not closed, because that would close the shared zip stream and end the entry loop.
    * Only the exact names hints.txt, names.txt and links.txt are kept; any other text entry is
    * read and dropped.
    */
   private void readText(String fileName,  ZipInputStream zipInputStream) throws IOException
   {
      BufferedReader textZip = new BufferedReader(new InputStreamReader(zipInputStream));
      StringBuilder text = new StringBuilder();
      String line;
      while((line = textZip.readLine()) != null )
      {
         text.append(line);
         text.append("\n");
      }
      String textResult = text.toString();
      switch (fileName)
      {
         case "hints.txt": hints = textResult;
            break;
         case "names.txt": names = textResult;
            break;
         case "links.txt": links = textResult;
            break;
      }
   }


   // Main Thread, done
   private void onPost(Integer result)
   {
      Act.act.progress(View.INVISIBLE);
      if(result == 0)
      {
         Msg.msg(R.string.cloud_fail_loaded);
         // what was read before the failure is dropped, so no list opens (the background types offer the gallery):
         // the clock paused by the settings list goes on, unless a list dialog stays open
         listName.clear();
         listDrawable.clear();
         names = links = hints = null;
         if (Act.act.dialog_deck.getVisibility() != View.VISIBLE
               && (Act.act.dialog_fon == null || Act.act.dialog_fon.getVisibility() != View.VISIBLE)) Act.act.clocks.timerResume();
      }
      String[] arrayName = new String[listName.size()];
      arrayName = listName.toArray(arrayName);
      Drawable[] arrayDrawable = new Drawable[listDrawable.size()];
      arrayDrawable = listDrawable.toArray(arrayDrawable);
      // The DeckType and BackGroundType consumers receive only the texts, and BackSound alone also
      // gets hints. Any other name is ignored.
      if (name.equals("Deck")) Act.act.deck.listDeck_done(arrayName, arrayDrawable, names, links);
      else if(name.equals("DeckType")) Act.act.deck.listDeckType_done (names, links);
      else if (name.equals("BackGround"))Act.act.backGround.getList_done (arrayName, arrayDrawable, names, links);
      else if(name.equals("BackGroundType")) Act.act.backGround.getList(names, links);
      else if(name.equals("BackRadio"))Act.act.backRadio.select_cont_url(arrayName, arrayDrawable, names, links);
      else if(name.equals("BackSound"))Act.act.backSound.select_cont_url(arrayName, arrayDrawable, names, links, hints);
   }
}
