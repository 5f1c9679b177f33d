/*
 * Chooses and shows the game table's background: a web image, a picture from the device gallery,
 * or nothing. At start, ini restores the saved choice from shared preferences and set shows it
 * through Glide in imageViewBackground. To choose, getTypeList fetches the category list; getList
 * builds the category names and requests the image list for the current category; getList_done
 * keeps that list and opens the dialog in alert. A grid click applies and saves the choice. In
 * random mode, change picks a line from links, downloads it, then getDrawableDone crossfades it
 * onto Act.act.rl and caches it to a file on a separate thread.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("ucd")
class BackGround {

    protected static final String className = "BackGround";
    static final String classNameType = "BackGroundType";

    private static final String TRANSPARENT = "Transparent";
    private static final String RANDOM_NAME = "Random";
    private String[] arrNames_Assets = null;
    private Drawable[] arrDrawable_Assets = null;

    /**
     * Index of the selected category in arrType and arrTypeName, and also the spinner position; it
     * is saved and restored with the other fields.
     */
    private int type = 1;
    private String names = null;
    private String links = null;
    private String name = "";
    private String href = "";
    /**
     * URI of a gallery picture as a string; rest defaults it to "" rather than null so the length
     * check in set can run.
     */
    private String suri = null;
    private String[] arrType = null;
    private String[] arrTypeName = null;
    private String strTypeLinks = null;
    private String[] arrNames_Url = null;
    private Drawable[] arrDrawable_Url = null;
    private String[] arrNames_Url_Lang = null;

    private ImageView imageViewBackground;
    private int countVictories;

    private AsyncTask asyncTask;

    /**
     * Cancels a cache read that is still pending, so its result is not applied after the screen
     * stops.
     */
    @SuppressWarnings("SameReturnValue")
    void onStop() {
        if (asyncTask != null) asyncTask.cancel(true);
    }

    protected void ini() {
        // The view must be looked up before rest and set run, because set draws into it.
        imageViewBackground = Act.act.findViewById(R.id.imageViewBackground);
        rest();
        set();
    }

    private void rest() {
        // Each key is prefixed with className, so BackRadio and BackSound can use the same
        // "preferences" file without clashing.
        type = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + "type", type);
        names = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "names", names);
        links = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "links", links);
        name = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "name", name);
        href = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "href", href);
        suri = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "suri", "");
    }

    private void save() {
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + "type", type).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "names", names).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "links", links).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "name", name).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "href", href).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "suri", suri).apply();
    }

    private void set() {
        // Order of precedence is web href, then gallery URI, then transparent; click and
        // setPictureGallery clear the field that is not in use so only one source applies.
        if (href.length() > 0) setGlideUrl();
        else if (suri.length() > 0) setGlideUri();
        else setTransparent();
    }

    private void setGlideUrl() {
        final String url = Str.overlockHref(href);
        Glide.with(Act.act).load(url).into(imageViewBackground);
    }

    private void setTransparent() {
        imageViewBackground.setImageResource(android.R.color.transparent);
    }

    /**
     * Only random mode changes anything here; a fixed background stays as it is.
     */
    void change() {
        if (name != null) {
            if (name.equals(RANDOM_NAME)) {
                randomHref();
            }
        }
    }

    private void randomHref() {
        // links holds lines of the form "Name: path"; the href is the text after the first colon,
        // trimmed, so "Sea_Wave: img/sea.jpg" gives "img/sea.jpg".
        String strHref = links;
        strHref = Str.getRandomLine(strHref);
        href = strHref.substring(strHref.indexOf(":") + 1);
        href = href.trim();
        getDrawable();
        msg(strHref);
    }

    /**
     * Shows the picked name. "Sea_Wave" becomes "Sea Wave", its position is found in the English
     * name list, and the entry at the same position in the current language is shown. Any
     * exception during this lookup falls back to showing the English text.
     */
    private void msg(String strHref) {
        String txt = strHref.substring(0, strHref.indexOf(":")).trim();
        txt = txt.replaceAll("_", " ");
        try {
            String type = Language.lang;
            String[] arr = Str.parseTxt(names, "en").split(",");
            int index = Str.getIndex(arr, txt);
            Msg.msg(Str.parseTxt(names, type).split(",")[index]);
        }
        catch (Exception e) {
            Msg.msg(txt);
        }
    }

    private void getDrawable() {
        // Starts a download tagged with className; getDrawableDone is the method that applies a
        // finished drawable.
        Act.act.urlDrawable.downloadStart(className, href);
    }

    void getDrawableDone(Drawable drawable) {
        // A null drawable means the download failed. The href already changed in memory by
        // randomHref is then not saved, and the screen is left unchanged.
        if (drawable != null) {
            setBackground(drawable);
            save();
            saveCache(drawable);
        }
    }

    private void setBackground(Drawable drawable) {
        Drawable last = Act.act.rl.getBackground();
        // If the current background is already a crossfade, only its end layer is kept, so
        // transitions do not nest inside one another.
        if (last instanceof TransitionDrawable) last = ((TransitionDrawable) last).getDrawable(1);
        final Drawable[] arrDrawable = new Drawable[] {last, drawable};
        TransitionDrawable crossfader = new TransitionDrawable(arrDrawable);
        Act.act.rl.setBackground(crossfader);
        // The foreground image is cleared so it does not cover the new rl background; the fade
        // then runs over 2000 ms.
        setTransparent();
        crossfader.startTransition(2000);
    }

    void getTypeList() {
        // A null arrType means the category list has not been fetched yet; after the first fetch
        // the dialog reopens from the arrays already held.
        if (arrType == null) {
            Act.act.urlListImage.download_start(classNameType, "17Owk6Bt_0TuJLUCJRgvLtvfY0rIf78kn");
        }
        else alert();
    }

    void getList(String names, String links) {
        // A null names value means the category list did not load, so the code goes straight to
        // the gallery picker.
        if (names == null) {
            Msg.msg(R.string.cloud_fail_loaded);
            selectPictureGallery();
        }
        else {
            String strType = Str.parseTxt(names, "en");
            // "Gallery" is added to both arrays so they stay aligned by index. The English array
            // supplies the keys into links, and the localized array supplies the spinner labels.
            arrType = (strType + "," + "Gallery").split(",");
            strType = Str.parseTxt(names, Language.lang);
            arrTypeName = (strType + "," + "Gallery").split(",");
            strTypeLinks = links;
            String href = Str.parseTxt(links, arrType[type]);
            Act.act.urlListImage.download_start(className, href);
        }
    }

    /**
     * The new category is saved before its image list is requested, so a failed download still
     * keeps the choice.
     */
    private void selectType(int index) {
        type = index;
        save();
        String href = Str.parseTxt(strTypeLinks, arrType[type]);
        Act.act.urlListImage.download_start(className, href);
    }

    void getList_done(String[] arrNames, Drawable[] arrDrawable
            , String names, String links) {
        // An empty list is treated as a connection error, and the lists already held stay in
        // place.
        if (arrNames.length == 0) Msg.msg(R.string.error_connect);
        else {
            arrNames_Url = arrNames.clone();
            arrDrawable_Url = arrDrawable.clone();
            this.names = names;
            this.links = links;

            String type = Language.lang;
            arrNames_Url_Lang = Str.parseTxt(this.names, type).split(",");

            alert();
        }
    }

    private void alert() {
        // The game clock is paused while the dialog is open; close_alert resumes it. The victory
        // count is read again each time the dialog opens.
        Act.act.clocks.timerPause();
        countVictories = Act.act.dbHelper.getCountV();

        // The dialog view is looked up once and kept on Act for later openings.
        if (Act.act.dialog_fon == null) {
            Act.act.dialog_fon = Act.act.rl.findViewById(R.id.dialog_fon);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<> (Act.act, R.layout.spinner_item, arrTypeName);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        final Spinner spinner = Act.act.dialog_fon.findViewById(R.id.dialog_fon_spinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(type);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner can report the position already selected when it is shown; this
                // check ignores that report, and position 2 opens the gallery picker instead of
                // loading a list.
                if (type != position) {
                    if (position == 2) selectPictureGallery();
                    else selectType(position);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final AdapterListImage adapterListImage;
        // Uses the asset arrays when no web list has been loaded.
        if (arrNames_Url != null) adapterListImage = new AdapterListImage(arrNames_Url_Lang, arrDrawable_Url, 1);
        else adapterListImage = new AdapterListImage(arrNames_Assets, arrDrawable_Assets, 1);

        final GridView gridview = Act.act.dialog_fon.findViewById(R.id.dialog_fon_GridView);
        gridview.setAdapter(adapterListImage);
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            // A locked item leaves the dialog open and does nothing else.
            if (!isAvailable(position)) return;
            close_alert();
            click(position);
        });
        Act.act.dialog_fon.setVisibility(View.VISIBLE);
        Act.act.dialog_shadow.setVisibility(View.VISIBLE);
    }

    private void close_alert() {
        Act.act.clocks.timerResume();
        if (Act.act.dialog_fon != null) Act.act.dialog_fon.setVisibility(View.INVISIBLE);
        if (Act.act.dialog_shadow != null) Act.act.dialog_shadow.setVisibility(View.INVISIBLE);
    }

    private void click(int index) {
        // Without a web list loaded, nothing can be applied.
        if (arrNames_Url == null) return;
        String titleName = arrNames_Url_Lang[index];
        Msg.msg(Act.act.getString(R.string.selected_background, titleName), R.drawable.select_fon);
        name = arrNames_Url[index];
        // Transparent clears href and puts the plain table colour back on rl.
        if (name.equals(TRANSPARENT)) {
            href = "";
            setTransparent();
            Act.act.rl.setBackgroundResource(R.color.table);
        }
        else if (name.equals(RANDOM_NAME)) {
            // randomHref then replaces this href with one random line from links.
            href = Str.parseTxt(links, name);
            randomHref();
        }
        else {
            href = Str.parseTxt(links, name);
            setGlideUrl();
        }
        // The gallery URI is cleared so the next set does not choose the gallery picture over the
        // new choice.
        suri = "";
        save();
    }

    private boolean isAvailable(int index) {
        // Only category 0 is gated, at index × 10 victories: index 0 is free and index 3 needs 30.
        if (type > 0) return true;
        int count = index * 10;
        if (countVictories < count) Alert.alert(Act.act.getString(R.string.victory_required, count)
                , Act.act.getString(R.string.resource_unavailable, countVictories)
                , R.drawable.select_fon);
        return countVictories >= count;
    }

    private void getCache() {
        // Reads the cached file off the UI thread and applies it in onPostExecute; the task is
        // kept in asyncTask so onStop can cancel it.
        asyncTask = new AsyncTask<Void, Void, Drawable>() {
            @Override protected Drawable doInBackground(Void... voids) {
                return getCacheDo();
            }
            final protected void onPostExecute(Drawable drawable) {
                getCachePost(drawable);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Drawable getCacheDo() {
        Drawable res = null;
        try {
            // A single fixed file per class is read; any exception leaves the result null.
            res = Drawable.createFromPath(C.PATH_CACHE + className + "/" + className);
        } catch (Exception ignore) {

        }
        return res;
    }

    private void getCachePost(Drawable drawable) {
        setBackground(drawable);
    }

    private void saveCache(final Drawable drawable) {
        // Compressing and writing run on a new thread so the UI thread does not wait on file
        // output.
        new Thread(() -> saveCache_run(drawable)).start();
    }

    private void saveCache_run(Drawable drawable) {
        try {
            File path = new File(C.PATH_CACHE + className + "/");
            if (!path.exists()) {
                // If the folder cannot be created, the image is not cached and no error is raised.
                if (!path.mkdirs()) return;
            }
            FileOutputStream out = new FileOutputStream(new File(C.PATH_CACHE + className + "/" + className));
            // Only a BitmapDrawable can be cached; any other type throws, the catch swallows it,
            // and no file is written. The single cache file is overwritten as JPEG at quality 90.
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception ignore) {

        }
    }

    @SuppressWarnings("SameReturnValue")
    void hintDeckThema_done() {
        randomHref();
    }

    private void selectPictureGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 333 marks this pick when the activity receives the result.
        int REQUEST = 333;
        Act.act.startActivityForResult(Intent.createChooser(intent,
                Act.act.getString(R.string.background)), REQUEST);
    }

    void setPictureGallery(Intent intent) {
        Uri uri = intent.getData();
        // A null URI, meaning no picture was picked, leaves the current background unchanged.
        if (uri != null) {
            suri = uri.toString();
            setGlideUri();
            close_alert();
            name = "galerry";
            // href is cleared so that set on the next start shows the gallery URI.
            href = "";
            save();
        }
    }

    private void setGlideUri() {
        Uri uri = Uri.parse(suri);
        Glide.with(Act.act).load(uri).into(imageViewBackground);
    }
}
