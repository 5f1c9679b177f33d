/*
 * Picks, loads and caches the card images for the solitaire board, and runs the deck-picker
 * dialog. ini reads the saved deck settings and then takes one of three paths: a first-run
 * download, a plain deck drawn from text, or a deck read back from the disk cache. A cache miss
 * falls back to a fresh download, and a failed download falls back to the plain deck. Downloaded
 * or cached images are stacked with a blank overlay, rank letters and pip layouts, then set on one
 * ImageView per card as a two-level LevelListDrawable holding the back and the face. Background
 * loads run as AsyncTasks on the thread pool, and each one fills the shared fields
 * (card_name/card_draw, the blank, back and mask images, and the flags) after iniDrawableDeck
 * resets them. The dialog chain runs listDeckType_ini, listDeckType_done, listDeck_ini,
 * listDeck_done and then alert, whose click handler leads into click and a new load.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class Deck {

	/**
	 * Tag passed with deck-list downloads in selectDeckType and listDeck_ini.
	 */
	protected static final String className = "Deck";

	/**
	 * Tag passed with the deck-type list download in listDeckType_ini.
	 */
	static final String classNameType = "DeckType";

	/**
	 * Identifier handed to the list downloader to fetch the deck-type list.
	 */
	private static final String DECK_TYPE_HREF = "1AtjCiXwOGbefXfFTUdTKen_DGbXU9-oI";
	/**
	 * Value of deck_current for the deck drawn from text. click also compares the deck name taken
	 * from the list title against it.
	 */
	private static final String SIMPLE = "simple";
	private static final String LINKS = "links";

	/**
	 * Name prefixes for zip entries and for cache file names. They are tested before the generic
	 * "card_" prefix in getDeck because they share it.
	 */
	private static final String CARD_BACK = "card_back";
	private static final String CARD_BLANK = "card_blank";
	private static final String CARD_MASK = "card_mask";

	/**
	 * Marker entries: only whether they exist matters, both in the zip and in the cache directory.
	 */
	private static final String FLAG_ADD_LETTER = "flag_add_letter";
	private static final String FLAG_ADD_DIGIT = "flag_add_digit";

	/**
	 * Null means no deck has been chosen yet, which sends ini to iniFirst.
	 */
	private String deck_current = null;
	/**
	 * Raw link, turned into a URL by Str.overlockHref in getDeck. If it is null, getDeck returns
	 * 0.
	 */
	private String deck_href = null;

	/**
	 * Parallel arrays: card_name[i] is the base name of the image in card_draw[i]. iniDrawableDeck
	 * sizes them to 55 slots, and they are filled in order, so unused slots stay null.
	 */
	private Drawable[] card_draw = null;
	private String[] card_name = null;

	/**
	 * The back is shown at card levels 0 to 1. The blank is drawn over every face, and the mask is
	 * the base for pip-drawn cards.
	 */
	private Drawable card_back = null;
	private Drawable card_blank = null;
	private Drawable card_mask = null;

	/**
	 * Suit pip images taken from the zip. getCardSuiteBmp uses them only when suits_piki is
	 * non-null.
	 */
	private Drawable suits_bubny = null;
	private Drawable suits_chervy = null;
	private Drawable suits_kresti = null;
	private Drawable suits_piki = null;

	/**
	 * Set from zip marker entries, cache marker files, or whether a mask image is present.
	 * createCardLogic reads them to decide how each face is built.
	 */
	private boolean flag_add_letter = false;
	private boolean flag_add_digit = false;
	private boolean flag_add_small_card = false;
	
	/**
	 * Fallback lists that alert and click use when no URL list has been loaded.
	 */
	private String[] arrName_Assets = null;
	private Drawable[] arrDrawable_Assets = null;

	/**
	 * Index into arrDeckType and the spinner. deck_type_old keeps the type that was active before
	 * a spinner change, so the grid handler can tell whether a tapped position is the current
	 * deck.
	 */
	private int deck_type = 0;
	private int deck_type_old = 0;

	/**
	 * arrNames_Url_Lang holds the localised titles and shares its index with arrName_Url and
	 * arrDrawable_Url.
	 */
	private String[] arrName_Url = null;
	private Drawable[] arrDrawable_Url = null;

	private String[] arrNames_Url_Lang = null;
	
	/**
	 * Lookup text that Str.parseTxt searches with a capitalised deck name to get that deck's link.
	 */
	private String links = null;
	
	/**
	 * arrDeckType holds the English type names used as link keys. arrDeckType_Name holds the
	 * localised names shown in the spinner. Both are indexed by deck_type.
	 */
	private String[] arrDeckType = null;
	private String[] arrDeckType_Name = null;
	private String sDeckType_link = null;
	
	/**
	 * Grid position of the selected deck, saved with the other settings.
	 */
	private int deck_position = 0;
	
	/**
	 * The most recently started load task. onStop cancels only this one.
	 */
	private AsyncTask asyncTaskDeck;
	
	/**
	 * Victory count read from the database each time alert opens, and checked by isAvailable.
	 */
	private int countVictories;

	/**
	 * Cancelling with interrupt means AsyncTask skips onPostExecute, so a stopped screen is not
	 * updated by a late load.
	 */
	void onStop() {
		if (asyncTaskDeck != null)
			asyncTaskDeck.cancel(true);
	}

	protected void ini () {

		Act.act.checkPacketsThrow();

		Act.act.progressSetTitle (R.string.preparation_deck);

		Logs.i("Screen.getScreenSizeIn: " + Screen.getScreenSizeIn());

		// Must run before the branch, because it loads deck_current from preferences.
		rest();

		if (deck_current == null) {
			iniFirst();
		} else if (deck_current.equals(SIMPLE)) {
			setDeckSimple_ini();
		} else {
			getCache();
		}
	}
	
	/**
	 * Copies deck_type into deck_type_old so that, until the spinner changes, the grid handler
	 * treats the saved type as the current one.
	 */
	private void rest() {
		
		deck_current 	= Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).getString ("deck_current", null);
		deck_href 		= Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).getString ("deck_href", 	null);
		
		deck_type		= Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).getInt    ("deck_type", 	0);
		deck_type_old	= deck_type;
		
		deck_position	= Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).getInt    ("deck_position", 0);
		
	}
	
	/**
	 * Each key goes through its own editor with apply(), which writes asynchronously.
	 */
	private void save() {
		
		Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).edit().putString("deck_current", deck_current).apply();
		
		Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).edit().putInt   ("deck_type", 	deck_type	 ).apply();
		Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).edit().putString("deck_href", 	deck_href	 ).apply();
		
		Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).edit().putInt   ("deck_position",deck_position).apply();
	}
	
	/**
	 * First run: reports the event, sets type 1 and a named default deck with its link, then
	 * downloads it.
	 */
	private void iniFirst() {
		
		Act.act.urlSql.task("Deck_first", "1");

		deck_type		= 1;
		deck_current 	= "satin";
		deck_href 		= "0B7Mtvncp18xfUXl6cERzVmlVclU";				//satin
		
		// The download runs on a pool thread, so save() here stores the values set above right
		// away, before the download finishes.
		taskDownloadDeck();
		
		save();
	}

	private void iniFirst_() {
		
		taskDownloadDeck();
		
		save();
	}
	
	/**
	 * The first call fetches the type list, and listDeckType_done continues the chain. Later calls
	 * open the dialog directly with the lists already held.
	 */
	void listDeckType_ini() {
		
		if (arrDeckType == null) {		
			Act.act.urlListImage.download_start(classNameType, DECK_TYPE_HREF);				
		} else {
			alert();
		}		
	}
	
	/**
	 * A null document shows a load-failure message and leaves the lists null, so the next
	 * listDeckType_ini tries again.
	 */
	void listDeckType_done(String doc, String link) {

		if (doc == null) {
			Msg.msg(R.string.cloud_fail_loaded);
			return;
		}
		
		String	sNameTypeEn  	= Str.parseTxt(doc, "en");
		String	sNameTypeLang  	= Str.parseTxt(doc, Language.lang);
		
		// Both lists are split on commas and indexed by the same spinner position. For example, an
		// English list "A,B,C" with deck_type 1 makes getLink look up key "B".
		arrDeckType  	= sNameTypeEn.split(",");
		arrDeckType_Name= sNameTypeLang.split(",");
		
		sDeckType_link 	= link;
		
		listDeck_ini();
	}
			
	/**
	 * Needs listDeckType_done to have run, and deck_type must be inside arrDeckType, or this
	 * throws.
	 */
	private String getLink() {
		return(Str.parseTxt(sDeckType_link, arrDeckType[deck_type]));		
	}
	
	private void selectDeckType (int type) {
		// Set before the download so getLink reads the new type's key.
		deck_type = type;
		Act.act.urlListImage.download_start(className, getLink());
	}	
	
	private void listDeck_ini() {
		
		if (arrName_Url == null) {		
			Act.act.urlListImage.download_start(className, getLink());
		} else {
			alert();
		}
	}
	
	/**
	 * The arrays are cloned so later changes by the caller do not reach this class. An empty list
	 * shows a connection error and keeps the previous lists.
	 */
	void listDeck_done(String[] list_name, Drawable[] list_drawable, String list_name_lang, String link) {
		
		if (list_name.length > 0) {
			arrName_Url 		= list_name.clone();
			arrDrawable_Url 	= list_drawable.clone();
			
			// The localised titles must line up with list_name, because click indexes both with
			// the same grid position.
			arrNames_Url_Lang 	= Str.parseTxt(list_name_lang, Language.lang).split(",");
			
			links				= link;
			
			alert();
		} else {
			Msg.msg(R.string.error_connect);
		}		
	}
	
	/**
	 * Rebuilds the grid and spinner adapters every time the dialog opens, and refreshes the
	 * victory count that isAvailable checks.
	 */
	private void alert() {
		
		countVictories = Act.act.dbHelper.getCountV();
		
		AdapterListImage Adapter = null;
		
		// The URL list wins over the fallback lists whenever it has been loaded.
		if  (arrName_Url != null) {
			Adapter = new AdapterListImage(arrNames_Url_Lang, arrDrawable_Url, 1);
		} else {
			Adapter = new AdapterListImage(arrName_Assets,  arrDrawable_Assets, 1);
		}
				
	    GridView gridView = (GridView) Act.act.dialog_deck.findViewById(R.id.dialog_deck_GridView);
	    gridView.setAdapter(Adapter);
	    
	    gridView.setOnItemClickListener((parent, v, position, id) -> {

            // Tapping the deck that is already active, with the same type, does nothing and keeps
            // the dialog open.
            if  (deck_type_old == deck_type && position == deck_position)
                return;

            // Checks run in this order: first the victory requirement, then the subscription,
            // which may start a purchase flow. A failure in either keeps the dialog open.
            if  (!isAvailable(position))
                return;

            if  (!isSubscription())
                return;

            // click starts the load. The dialog then closes and the progress indicator is shown
            // until the load finishes.
            click (position);

            close_alert();

            Act.act.progress(View.VISIBLE);
        });
	    
		ArrayAdapter<String> adapter = new ArrayAdapter<>(Act.act, R.layout.spinner_item, arrDeckType_Name);
		adapter.setDropDownViewResource(R.layout.spinner_item);

		Spinner spinner = (Spinner) Act.act.dialog_deck.findViewById(R.id.dialog_deck_spinner);
		spinner.setAdapter(adapter);
		// The listener is attached after the selection is set. The guard on deck_type ignores any
		// callback for the position that is already selected.
		spinner.setSelection(deck_type);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int posSpinner, long id) {
				if  (deck_type != posSpinner) {
					// Saves the type in use before switching, so the grid handler still compares
					// taps against the deck actually loaded.
					deck_type_old = deck_type;
					selectDeckType (posSpinner);
				}
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	    Act.act.dialog_deck.setVisibility(View.VISIBLE);	    
	    Act.act.dialog_shadow.setVisibility(View.VISIBLE);
	}	    
	
	private void close_alert() {
		
		Act.act.dialog_deck.setVisibility(View.INVISIBLE);
		Act.act.dialog_shadow.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Only types 2 and 3 are gated. Position p needs (p+1)*10 victories: position 2 needs 30, so
	 * with 25 victories the alert appears and the result is false.
	 */
	private boolean isAvailable(int number) {

		boolean available = true;

		if  (deck_type >= 2 && deck_type <= 3) {

			int countVictoriesNeed = (number+1)*10;

            if  (countVictories < countVictoriesNeed) {
				Alert.alert (Act.act.getString(R.string.victory_required, countVictoriesNeed), Act.act.getString(R.string.resource_unavailable, countVictories), R.drawable.select_fon);
            }

			if	(countVictories < countVictoriesNeed)
				available = false;
		}
		
		return available;
	}
	
	/**
	 * Types 2 and 3 each need their own subscription. If it is missing, a purchase is started and
	 * the status is read again, so the result is true only if the subscription is already active
	 * by then. All other types return true.
	 */
	private boolean isSubscription() {
		
		boolean available = true;

		if  (deck_type == 2) {
			if  (!Act.act.billingManagerSubs.subscriptionDeckRoyaleOnGet()) {
				Act.act.billingManagerSubs.startPurchaseSubscriptionDeckRoyale();
			}
			available = Act.act.billingManagerSubs.subscriptionDeckRoyaleOnGet();
		} else if (deck_type == 3) {
			if  (!Act.act.billingManagerSubs.subscriptionDeckFantasyOnGet()) {
				Act.act.billingManagerSubs.startPurchaseSubscriptionDeckFantasy();
			}
			available = Act.act.billingManagerSubs.subscriptionDeckFantasyOnGet();
		}
		
		return available;
	}
	
	private void click (int position) {
		
		// The localised title is used only for the message. name is then reused for the internal
		// deck name taken from the raw list entry.
		String 	name = arrNames_Url_Lang[position];
		
		Msg.msg(Act.act.getString(R.string.selected_deck, name), R.drawable.select_deck);
		
		deck_position = position;
				
		String deck = null;
		
		if  (arrName_Url != null) {
			deck = arrName_Url[position];
		} else {
			deck = arrName_Assets[position];
		}
		
		// Marks the game as interrupted and saves it before the card views are cleared and
		// rebuilt.
		Act.act.is_game_interrupted = true;	
		
		Act.act.gameStatus.save();

		name 	 = Str.getNameDeckFromTitle(deck);
		
		if  (name.equals(SIMPLE)) {
			setDeckSimple_ini();
		} else {
			// The link is looked up by the capitalised deck name in the text received with the
			// deck list.
			deck_href = Str.parseTxt(links, Str.capitalize(name));	
			setDeckUrl_ini (name);
		}
	}
		
	/**
	 * Needs deck_current to be non-null. Views are cleared and settings saved only when switching
	 * from another deck, so re-entering the plain deck keeps the current views until they are
	 * rebuilt.
	 */
	private void setDeckSimple_ini() {

		if  (!deck_current.equals(SIMPLE)) {

			removeViewAllCards();

			deck_current = SIMPLE;

			save();
		}

		setDecksimple_start();
	}

	private void setDecksimple_start() {

		// A drawable resource with the blank's name is optional. Without it, cards are built at
		// once and the slot images are not redrawn.
		card_blank = getDrawableFromRes(CARD_BLANK);

		if (card_blank == null) {

            setDecksimpleRun();

		} else {

            // In right-to-left mode the blank is mirrored horizontally before it is drawn on the
            // slots.
            if  (Act.act.mirror.getRtl() == 1) {
                card_blank = mirror(card_blank);
            }

            redrawBlank(card_blank);

            // Card building is posted so it runs in a later message, after the slot redraw.
            setDecksimple();

		}
	}

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs
	 * this Deck.
	 */
	private Handler handler = new Handler();

	private void setDecksimple() {
        handler.post(() -> setDecksimpleRun());
	}

	/**
	 * Builds 13 ranks (2 to 14) times 4 suits, which is 52 cards, all drawn from text. A card that
	 * fails is logged and skipped, and the rest are still built.
	 */
	private void setDecksimpleRun() {

		card_back = getDrawableFromText (CARD_BACK);

		for (int i = 2; i<15; i++) {
			for (int k = 1; k<5; k++) {
				try {
					Drawable temp = getDrawableFromText (Str.getCardName (i,k));
					createCard (i, k, temp);
				} catch (Exception e) {
					Logs.i();
				}
			}			
		}

		Act.act.progress(View.INVISIBLE);

		Act.act.deck_ini_end();

		// Resetting afterwards does not change the cards: each LevelListDrawable already holds its
		// own reference to the back it was given.
		iniDrawableDeck();
	}
	
	/**
	 * Builds one face. For ranks where Str.ifJunior is true and a mask exists, pips and a letter
	 * are drawn on the mask. Otherwise the downloaded image is used, with a letter added when the
	 * digit flag applies to those ranks or the letter flag to the others. The blank is then laid
	 * over every result.
	 */
	private void createCardLogic (int nominal, int suite) {
		
		Drawable temp;
		Drawable dr;
		
		String card = Str.getCardName (nominal, suite);
					
		if  ( (Str.ifJunior(nominal)) && flag_add_small_card ) {
			temp = addDrawableMatrixSuits(card, card_mask);
		} else {
			dr = getDrawableWeb (card);		
			
			if	(flag_add_digit && Str.ifJunior(nominal)) {
				temp = addDrawableName (card, dr);
			} else {
				temp = dr;
			}
				
			if  (flag_add_letter && !Str.ifJunior(nominal)) {
				temp = addDrawableName (card, temp);
			}
		}
				
		temp = addDrawable (temp, card_blank);
				
		createCard (nominal, suite, temp);
	}
		
	/**
	 * Clears the views, stores the new deck name, and reloads the links text from preferences
	 * (keeping the field when the key is absent) before downloading.
	 */
	private void setDeckUrl_ini(String deck_current_) {
		
		removeViewAllCards();

		deck_current = deck_current_;

		save();
			
		links = Act.act.getSharedPreferences ("preferences", Context.MODE_PRIVATE).getString 	("links", 	links);
		
		taskDownloadDeck();
	}

	/**
	 * card_blank itself is mirrored in right-to-left mode, while the slots get a copy turned by
	 * flip.
	 */
	private void setDeckUrl_start () {

        if  (Act.act.mirror.getRtl() == 1) {
            card_blank = mirror(card_blank);
        }

        redrawBlank(flip(card_blank));

		Act.act.llPlace.invalidate();

        // Posted so card building runs in a later message, after the invalidate request.
        handler.post(() -> redrawBlank_done());
	}

	private void redrawBlank_done() {

		// The blank is laid over the back too, so backs and faces get the same overlay.
		if (card_blank != null)
			card_back = addDrawable (card_back, card_blank);

		// Builds 13 ranks times 4 suits, which is 52 cards, from the loaded images.
		for (int i = 2; i<15; i++) {
			for (int k = 1; k<5; k++) {
				createCardLogic (i, k);				
			}			
		}

		Act.act.rlCards.invalidate();

		Act.act.deck_ini_end();		
	}
	
	/**
	 * Returns the index of the first stored name that starts with name, or -1 if none does. Null
	 * slots throw inside the try and are skipped.
	 */
	private int findNumDrawable(String name) {

		int num = -1;
		
		int len = card_name.length;
		
		for (int i = 0; i < len; i++) {
			try {
				if (card_name[i].startsWith(name)) {
						num = i;
						break;
				}					
			} catch (Exception e) {}
		}	
		return num;	
	}
	
	private Drawable getDrawableWeb (String card) {
			
		Drawable card_web = null;
		
		int numDrawable = findNumDrawable(card);
		
		if  (numDrawable == -1) {
			// A card with no matching image gets the bundled blank resource instead.
			card_web = Act.act.ut.getDrawableFromResources(R.drawable.card_blank);
		} else {
			card_web = card_draw[numDrawable];
		}
		
		return (card_web);
	}
	
	/**
	 * getDeck runs on the shared thread pool, and onPostExecute hands its result back on the main
	 * thread.
	 */
	private void taskDownloadDeck() {
		
		asyncTaskDeck = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {				
				return(getDeck());
			}

			@Override
			protected void onPostExecute(Integer result) {
				onPost_getDeck(result);										
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void onPost_getDeck(Integer result) {
		
		// 0 means no link, a response other than HTTP_OK, or an exception. Any of these shows a
		// message and switches to the plain deck.
		if (result > 0) {
			onPost_getDeck();
		} else {
			Msg.msg(R.string.verify_connect);
			setDeckSimple_ini();			
		}		
	}

	private void onPost_getDeck() {

		// Reports the loaded deck name, hides the progress indicator, writes the cache and then
		// builds the cards.
		Act.act.urlSql.task("Deck_down", deck_current);

		Act.act.progress(View.INVISIBLE);

		saveCache();

		setDeckUrl_start();
	}

	/**
	 * Clears every image and flag before a load. The 55 slots hold the 52 cards plus a few more
	 * "card_" entries, and any beyond 55 throw inside getDeck's try, which makes it return 0.
	 */
	private void iniDrawableDeck() {
		
		flag_add_letter = false;
		flag_add_digit  = false;
		flag_add_small_card = false;
		
		card_back = null;
		card_blank= null;
		card_mask = null;
		
		int name_deck_size = 55;

		card_name = new String[name_deck_size];
		card_draw = new Drawable[name_deck_size];

		suits_bubny = null; 		
		suits_chervy= null; 		
		suits_kresti= null; 
		suits_piki	= null;		
	}

	/**
	 * Runs on a worker thread. It streams the zip entry by entry and sorts each image into a field
	 * by its name prefix. It returns 1 once the whole stream is read with HTTP_OK, even if the zip
	 * had no entries.
	 */
	private int getDeck() {

		Act.act.checkPacketsThrow();

		iniDrawableDeck();

		String href = deck_href;

		if (href == null)
			return (0);

		int answer = 0;

		href = Str.overlockHref(href);

		HttpURLConnection connexion_url 	= null;
		ZipInputStream zipInputStream 			= null;

        String nameEntry;
		Drawable temp;

        try {

	        URL url = new URL(href);

			connexion_url = (HttpURLConnection) url.openConnection();
			connexion_url.setRequestProperty("connection", "close");
			connexion_url.connect();

			if (connexion_url.getResponseCode() == HttpURLConnection.HTTP_OK) {

				zipInputStream = new ZipInputStream(connexion_url.getInputStream());

				// Counts only the generic card entries, and is the next free slot in
				// card_name/card_draw.
				int i = 0;

				while(true) {

					ZipEntry zipEntry = zipInputStream.getNextEntry();

					if (zipEntry == null) break;

					Act.act.progressLinearInc();

					nameEntry = zipEntry.getName();

					// Marker entries are not images, so they are skipped before decoding. Only
					// their names matter.
					if  (nameEntry.startsWith("flag_")) {
						if  (nameEntry.startsWith(FLAG_ADD_LETTER)) {
							flag_add_letter = true;
						} else if (nameEntry.startsWith(FLAG_ADD_DIGIT)) {
							flag_add_digit = true;
						}
						zipInputStream.closeEntry();
						continue;
					}

					// Reads the current entry from the stream. The result is null if the bytes do
					// not decode.
					temp = Drawable.createFromStream(zipInputStream, nameEntry);

					// The special names are tested first because they also start with "card_".
					// Otherwise they would land in the card arrays.
					if  (nameEntry.startsWith(CARD_BLANK)) {
						card_blank = temp;
					} else if (nameEntry.startsWith(CARD_BACK)) {
						card_back = temp;
					} else if (nameEntry.startsWith(CARD_MASK)) {
						flag_add_small_card = true;
						card_mask = temp;
					} else if (nameEntry.startsWith("suits_bubny")) {
						suits_bubny = temp;
					} else if (nameEntry.startsWith("suits_chervy")) {
						suits_chervy = temp;
					} else if (nameEntry.startsWith("suits_kresti")) {
						suits_kresti = temp;
					} else if (nameEntry.startsWith("suits_piki")) {
						suits_piki = temp;
					} else if (nameEntry.startsWith("card_")) {
						// The name is stored without its extension, so "card_x.png" becomes
						// "card_x", which matches the names findNumDrawable searches for.
						card_name[i] = nameEntry.split("\\.")[0];
						card_draw[i] = temp;
						i++;
					}

					zipInputStream.closeEntry();
				}

                answer = 1;

		    }

		} catch (Exception ignored) {

		} finally {
            // Both are closed whatever the outcome. A close failure is ignored, so it cannot
            // change the answer.
            try { if (zipInputStream      != null) zipInputStream.close();      } catch (Exception ignored) { }
			if (connexion_url != null) connexion_url.disconnect();
	    }						
																						
		return (answer);
	}
	
	/**
	 * If bmp2 is null, bmp1 comes back unchanged. Otherwise both must be BitmapDrawables, and bmp2
	 * is drawn unscaled at the top-left of a copy sized to bmp1.
	 */
	private Drawable addDrawable (Drawable bmp1, Drawable bmp2) {
		
		if	(bmp2 == null)
				return (bmp1);
	
		Bitmap bitmap  = ((BitmapDrawable) bmp1).getBitmap();
			
  	    Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()); 	     	 
  	    Canvas canvas = new Canvas(overlay);
  	     
  	    canvas.drawBitmap(bitmap, 0, 0, null);

  	    canvas.drawBitmap(((BitmapDrawable) bmp2).getBitmap(), 0, 0, null);
  	    bmp1 = new BitmapDrawable (Act.act.getResources(), overlay);
  	     
  	    return (bmp1);		
	}

	/**
	 * Draws the card's letter in the top-left corner. For a face 500 pixels high the text is 100
	 * pixels, or about 143 on low decks, with its baseline at 90 or 128. x is width/25 using
	 * integer division.
	 */
	private Drawable addDrawableName (String card, Drawable dr) {

        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();

        Point point = new Point (bitmap.getWidth(), bitmap.getHeight());

        double size_r = 5;

        if	(Decks.isDeckLow(deck_current))
            size_r = 3.5;

        float size = (float) (point.y/size_r);

        float size_x = point.x/25;
        float size_y = (float) ((point.y/size_r)*0.9);

        String 		letter 		= Str.getCardLetter(card);
        int		suite 		= Str.getNumSuitsCard(card);

        boolean 	wrong  		= false;

        // Suits numbered above 2 get red text, and the others black.
        if  (suite > 2)
            wrong = true;

        Paint paint = new Paint();

        paint.setTypeface(Act.act.font_allods);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The white shadow keeps the letter readable on dark art.
        paint.setShadowLayer(5, 5, 5, Color.WHITE);

        paint.setTextSize(size);
        paint.setColor(wrong ? Color.RED : Color.BLACK);

        Bitmap overlay = Bitmap.createBitmap(point.x, point.y, bitmap.getConfig());
        Canvas canvas  = new Canvas(overlay);

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawText(letter, size_x, size_y, paint);

        return new BitmapDrawable (Act.act.getResources(), overlay);
	}
	
	/**
	 * Starts from a copy of the mask, draws the pips, then adds the corner letter with
	 * addDrawableName.
	 */
	private Drawable addDrawableMatrixSuits (String card, Drawable sourceDrawable) {

		Drawable lastDrawable;
		
		Bitmap sourceBitmap = ((BitmapDrawable) sourceDrawable).getBitmap();		
		Point  sourceBitmap_point = new Point (sourceBitmap.getWidth(), sourceBitmap.getHeight());
		
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap_point.x, sourceBitmap_point.y, sourceBitmap.getConfig());
		Canvas canvas  = new Canvas(resultBitmap);
	    
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		
		drawSuitsBmpJunior (card, canvas, sourceBitmap_point);
		
		lastDrawable = new BitmapDrawable (Act.act.getResources(), resultBitmap);
		
		lastDrawable = addDrawableName (card, lastDrawable);
		
		return (lastDrawable);
	}	
		
	/**
	 * Pips are scaled to the card width / 4.5 and keep their aspect ratio, so a 225-pixel-wide
	 * mask gets 50-pixel-wide pips. The count comes from Str.getVesCard.
	 */
	private void drawSuitsBmpJunior(String card, Canvas canvas, Point sourceBitmap_point) {
				
		Point point;
		
		Bitmap bitmapSuits = getCardSuiteBmp(card);
		
		int resize_suit_h = (int) (sourceBitmap_point.x / 4.5 * ((double) bitmapSuits.getHeight() / bitmapSuits.getWidth()));
		int resize_suit_w = (int) (sourceBitmap_point.x / 4.5);

		bitmapSuits = Bitmap.createScaledBitmap(bitmapSuits, resize_suit_w, resize_suit_h, true);
				
		int numSuits = Str.getVesCard(card);	
				
		for (int i = 1; i <= numSuits; i++) {		
						
				if (Decks.isDeckLow(deck_current)) {
						   point = getPointSuitsSmall(sourceBitmap_point, numSuits, resize_suit_w, i);
				} else {
						   point = getPointSuits(sourceBitmap_point, numSuits, resize_suit_w, i);				  
				}
								
			canvas.drawBitmap(bitmapSuits, point.x, point.y, null);				
		}				
	}

	/**
	 * Lays pips out on low decks. With 3 or fewer they form one centred column: for 200x300 and
	 * 40-pixel pips, x is 80 and y is 300/4*num-20, giving 55, 130 and 205. Above 3 they sit in
	 * pairs; with 4 pips, pips 1 and 2 share y=55 at x=130 and 70.
	 */
	private Point getPointSuitsSmall(Point sourceBitmap_point, int numSuits, int resize_suit_w,	int num) {
		
		Point point = null;
		
		int multiplicator_w = 2;
		
		int x = sourceBitmap_point.x/multiplicator_w - resize_suit_w/multiplicator_w;
		int y = sourceBitmap_point.y/(numSuits+1)*(num) - resize_suit_w/multiplicator_w;
		
		int step_y = 0;
		int step_x = 0;
		
		// 10 pips divide by 11. Other odd counts divide by count-1 and even counts by count, which
		// sets the row and column spacing.
		if	(numSuits == 10) {
			step_y = sourceBitmap_point.y/(numSuits+1);
			step_x = resize_suit_w*multiplicator_w/(numSuits+1);
		} else if (numSuits % 2 != 0) {
			//не чётные
			step_y = sourceBitmap_point.y/(numSuits-1);
			step_x = resize_suit_w*multiplicator_w/(numSuits-1);
		} else {
			//чётные
			step_y = sourceBitmap_point.y/numSuits;
			step_x = resize_suit_w*multiplicator_w/numSuits;
		}
		
		int offset_y = (-resize_suit_w)/multiplicator_w;
		
		if	(numSuits == 10) {
			offset_y = (-resize_suit_w)/4;
		}
		
		if	(numSuits > 3) {	
					
			// The last pip of an odd count is placed in the middle at row 2, with small x tweaks
			// for 7 and 9.
			if (numSuits == num && numSuits % 2 != 0) {
				//5, 7, 9
				y = step_y*2 + offset_y;
				if	(numSuits == 7)
					x = sourceBitmap_point.x/2 - resize_suit_w/8;
				if	(numSuits == 9)
					x = sourceBitmap_point.x/2;
			} else {
				if	(num % 2 == 0) {
					x = sourceBitmap_point.x/4 + resize_suit_w - step_x*num 	+ step_x;
					// An even pip shares the row of the odd pip before it, so num is lowered
					// before y is computed.
					num--;
				} else {
					x = sourceBitmap_point.x/2 + sourceBitmap_point.x/4 - (num+1)*step_x + step_x;
				}
				y = step_y*(num) + offset_y;
			}						
		} 
		
		point = new Point (x, y);		
		return (point);
	}

	/**
	 * Standard pip layout. For a 200x300 card with 40-pixel pips and 4 pips, odd pips sit at x=130
	 * and even ones at x=30, and pairs share rows 65 and 195 ((300-40)/4 times 1 or 3).
	 */
	private Point getPointSuits(Point sourceBitmap_point, int numSuits, int resize_suit_w,	int i) {
			 
		Point point = null;
		
		int multiplicator_h = 1;
		int multiplicator_w = 2;
		
		int x = sourceBitmap_point.x/multiplicator_w - resize_suit_w/multiplicator_w;
		int y = (sourceBitmap_point.y         - resize_suit_w)/(numSuits+1)*(i);
		
		int numSuitsDevide = numSuits;		
		
		int numSuitsDop	   = 0;
		
		if (numSuits % 2 == 0) {
			//чётные
		} else {
			//не чётные
			numSuitsDevide = numSuits-1;
		}
				
		// Ten pips use 11 slots and are all shifted down by half a pip width.
		if	(numSuits == 10) {
			numSuitsDop = resize_suit_w*(multiplicator_h)/multiplicator_w;
			numSuitsDevide = numSuits+1;
		}		
		
		if	(numSuits > 3) {			
			
			if  (numSuits !=i || numSuits % 2 == 0) {
											
				if	(i % 2 == 0) {
					x = sourceBitmap_point.x/4 - resize_suit_w/multiplicator_w;
					y = (sourceBitmap_point.y         - resize_suit_w)/(numSuitsDevide)*(i-1);
				} else {
					x = sourceBitmap_point.x/2 + sourceBitmap_point.x/4 - resize_suit_w/multiplicator_w;
					y = (sourceBitmap_point.y         - resize_suit_w)/(numSuitsDevide)*(i);														
				}				
				y+=numSuitsDop;
			} else {
				y =	(sourceBitmap_point.y-(resize_suit_w*(multiplicator_h)))/numSuitsDevide*2
				+ (numSuitsDop);				
			}								
		}
	
		point = new Point (x, y);
		
		return (point);
	}

	private Bitmap getCardSuiteBmp(String card) {

		int numSuits = Str.getNumSuitsCard(card);
		
		Bitmap bitmapSuits = null;
		
		// Downloaded pips are used only when suits_piki is present. Otherwise bundled resources
		// are decoded, and suit numbers other than 2 to 4 use the suits_piki resource.
		if  (suits_piki != null) {
					
		switch (numSuits) {
		case 1:
			bitmapSuits = ((BitmapDrawable) suits_piki).getBitmap();
			break;
		case 2:
			bitmapSuits = ((BitmapDrawable) suits_kresti).getBitmap();
			break;
		case 3:
			bitmapSuits = ((BitmapDrawable) suits_bubny).getBitmap();
			break;
		case 4:
	        bitmapSuits = ((BitmapDrawable) suits_chervy).getBitmap();
	        break;
		}			
                  
		} else {
				
			int resid = R.drawable.suits_piki;
			
			switch (numSuits) {	
			case 2:
				resid = R.drawable.suits_kresti;
				break;
			case 3:
				resid = R.drawable.suits_bubny;
				break;
			case 4:
				resid = R.drawable.suits_chervy;
				break;
			}			
            bitmapSuits = BitmapFactory.decodeResource(Act.act.getResources(), resid);
            
		}
		
		return (bitmapSuits);
	}

	/**
	 * Centres the letter horizontally on x = width/15 because of Align.CENTER. The size is a third
	 * of the height, with the baseline at 0.9 of that. Any failure returns null.
	 */
	private Drawable addDrawableBlankName (Bitmap bitmap_ref, String name) { 
	
		Drawable lastDrawable = null;
		
		try {
			int widthBase  = bitmap_ref.getWidth();
			int heightBase = bitmap_ref.getHeight();
				
		    float textSize = (float) ((double)heightBase/3);				    			 
		    float size_x   = widthBase/15;		
		    float size_y   = (float) (((double)heightBase/3)*0.9);			    			    						
		    	    	    		    
		    Paint paint = new Paint();
		    
		    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		    paint.setShadowLayer(1, 1, 1, Color.WHITE);		    
		    paint.setTypeface(Act.act.font_goth);
		    paint.setTextSize(textSize);
		    paint.setColor(Color.BLACK);
		    paint.setTextAlign(Paint.Align.CENTER); 	    		    			    				    			    		    
		    
		    Bitmap resultBitmap = Bitmap.createBitmap(widthBase, heightBase, bitmap_ref.getConfig());  					
		    
		    Canvas canvas = new Canvas(resultBitmap);
		     		    				    		
		    canvas.drawBitmap(bitmap_ref, 0, 0, null);		    
		    canvas.drawText(name, size_x, size_y, paint);
		    
		    lastDrawable = new BitmapDrawable (Act.act.getResources(), resultBitmap);
		    									
		} catch (Exception e) {
			return null;
		}
		
		return lastDrawable;
	}

	/**
	 * Redraws the empty-slot images from the scaled blank. Slot 0 and the seven tmp slots show
	 * "K", the four dom slots show "A", the stock view gets the click icon at full size, and the
	 * open-stock view gets a mirrored arrow at half size. A failure leaves the previous images in
	 * place.
	 */
	private void redrawBlank(Drawable card_blank_draw) {

		try {
			Bitmap blank = getScaledBitmap (card_blank_draw);

			Drawable lastDrawableTemp 		= addDrawableBlankName (blank, 	"A");
			Drawable lastDrawableKing 		= addDrawableBlankName (blank, 	"K");

			for (int i = 0; i < 0 + 1; i++) {		
				Act.act.ut.getBlank(i).setImageDrawable(lastDrawableKing);		
			}
								
			for (int i = 1; i < 1 + 7; i++) {
				Act.act.ut.getTmp(i).setImageDrawable(lastDrawableKing);		
			}
			
			for (int i = 1; i < 1 + 4; i++) {	
				Act.act.ut.getDom(i).setImageDrawable(lastDrawableTemp);		
			}

			Drawable click	  	= Act.act.ut.getDrawableFromResources(R.drawable.click);
			Drawable lastDrawableClick = addDrawableImage (blank, click, 1);
			Act.act.iv_coloda.setImageDrawable(lastDrawableClick);
			
			Drawable click2	  = mirror(Act.act.ut.getDrawableFromResources(R.drawable.arrow_rigth));
			Drawable lastDrawablec2	= addDrawableImage (blank, click2, 2);
			Act.act.iv_coloda_open.setImageDrawable(lastDrawablec2);
		
		} catch (Exception ignored) {
			
		}

	}

	/**
	 * Mirrors left to right. A non-bitmap drawable or any failure returns the input unchanged.
	 */
	private Drawable mirror(Drawable drawable) {

		try {
			Bitmap srcBitmap = ((BitmapDrawable)drawable).getBitmap();
			Matrix flip = new Matrix();
			flip.preScale(-1f, 1f);
			Bitmap resultBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), flip, true);

			return new BitmapDrawable (Act.act.getResources(), resultBitmap);
		} catch (Exception ignored) {
			return (drawable);
		}
	}

	/**
	 * Scales by -1 on both axes, which turns the image 180 degrees. Failures return the input
	 * unchanged.
	 */
	private Drawable flip(Drawable drawable) {

		try {
			Bitmap srcBitmap = ((BitmapDrawable)drawable).getBitmap();
			Matrix flip = new Matrix();
			flip.preScale(-1f, -1f);
			Bitmap resultBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), flip, true);

			return new BitmapDrawable (Act.act.getResources(), resultBitmap);
		} catch (Exception ignored) {
			return (drawable);
		}
	}
	
	/**
	 * Width is 90% of the stock view and height keeps the aspect ratio: a 100x150 source with an
	 * 80-pixel view gives 72x108.
	 */
	private Bitmap getScaledBitmap(Bitmap sourceBitmap) {
		
		int width  = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		
		int newWidth  = (int)(Act.act.iv_coloda.getWidth() * 0.9);
	    int newHeight = height*newWidth/width;
	    
	    Bitmap resultBitmap = Bitmap.createScaledBitmap (sourceBitmap, newWidth, newHeight, true);
	    
		return (resultBitmap);		
	}

	private Bitmap getScaledBitmap(Drawable sourceDrawable) {
						
		Bitmap sourceBitmap = ((BitmapDrawable) sourceDrawable).getBitmap();
		
		int width  = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		
		// Portrait uses the full stock-view width, landscape uses 90% (truncated by the int
		// compound assignment). A view that has not been laid out yet has width 0, and
		// createScaledBitmap rejects that.
		int newWidth = Act.act.iv_coloda.getWidth();
		
		if (!Screen.isPortrait)
			newWidth *= 0.9;
		
	    int newHeight = height*newWidth/width;
	    
	    Bitmap resultBitmap = Bitmap.createScaledBitmap (sourceBitmap, newWidth, newHeight, true);
	    
		return (resultBitmap);		
	}

	/**
	 * Null image gives null. The image is scaled to the base size divided by size_x_y (1 is full
	 * size, 2 is half) and drawn at (5, 0) on a copy of the base.
	 */
	private Drawable addDrawableImage(Bitmap bitmap_ref, Drawable image, double size_x_y) { 
			
		if	(image == null)
				return null;
		
		Drawable lastDrawable 	= null;
		
		int widthBase  = bitmap_ref.getWidth();
		int heightBase = bitmap_ref.getHeight();
		
	    int image_d_width  = (int) (widthBase/size_x_y);
	    int image_d_height = (int) (heightBase/size_x_y);
	    
	    Bitmap resultBitmap = Bitmap.createBitmap(widthBase, heightBase, bitmap_ref.getConfig());  					
	    
	    Canvas canvas = new Canvas(resultBitmap);
	     		    
	    canvas.drawBitmap(bitmap_ref, 0, 0, null);
	    			    		    
	    Bitmap imageBitmap = ((BitmapDrawable) image).getBitmap();
	    		    
	    Bitmap resultImageBitmap = Bitmap.createScaledBitmap (imageBitmap, image_d_width, image_d_height, true);	    
	    
	    float textSize_x = 5;
	    float textSize_y = 0;
	    
	    canvas.drawBitmap(resultImageBitmap, textSize_x, textSize_y, null);
	    
	    lastDrawable = new BitmapDrawable (Act.act.getResources(), resultBitmap);
	    
		return (lastDrawable);		
	}

	/**
	 * Levels 0 to 1 match the back first, so the face shows only at level 2. The view id packs
	 * rank and suit: rank 12, suit 3 gives 1203.
	 */
	private void createCard(int i, int k, Drawable face) {

		String title = "Card " + Card.getNominalCard(i) + " " + Card.getSuiteCard(k);

		LevelListDrawable levelListDrawable = new LevelListDrawable();
		levelListDrawable.addLevel(0, 1, card_back);
		levelListDrawable.addLevel(1, 2, face);

		int id = i*100+k;

		ImageView v = Ut.getCardFromId(id);

		// A new view is sized to the stock view, hidden and added. An existing view is hidden and
		// only gets its drawable replaced. Both are then moved to the blank0 slot.
		if  (v == null) {

			v = new ImageView(Act.act);
			v.setVisibility(View.INVISIBLE);
			v.setId(id);
			int width  = Act.act.iv_coloda.getWidth();
			int height = Act.act.iv_coloda.getHeight();
			v.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

			v.setImageDrawable(levelListDrawable);

			v.setContentDescription(title);

			Act.act.rlCards.addView(v); 
		} else {
			v.setVisibility(View.INVISIBLE);
			v.setImageDrawable(null);
			v.setImageDrawable(levelListDrawable);
		}

		Point point_place = Ut.getXY(Act.act.findViewById(R.id.blank0));

		v.setX(point_place.x);
		v.setY(point_place.y);								 
	}

	/**
	 * Drops the image arrays along with the views, so a later lookup needs a fresh load to fill
	 * them again.
	 */
	private void removeViewAllCards() {
		
		card_draw = null;
		card_name = null;
		
		Act.act.rlCards.removeAllViews();
	}

	/**
	 * Builds a plain rounded card using wCard/8 as the rounding value. Blank and back are empty
	 * shapes. Other names must follow Str.getCardName: the rank digits run from index 5 to the
	 * next underscore, and the suit number starts two characters after the first 'm'.
	 */
	private Drawable getDrawableFromText(String namePng) {

		String  symbol = "";
		String  lit    = "";
		String  num	   = "";
		
		int size = Act.act.wCard/8;
		
		if	(namePng.equals(CARD_BLANK)) {		
			return	(TextDrawable.builder()
					.beginConfig()
					.withBorder(1)
					.endConfig()
					.buildRoundRect("", Color.TRANSPARENT, size));			
		}
		
		if	(namePng.equals(CARD_BACK)) {		
			return	(TextDrawable.builder()
					.beginConfig()
					.withBorder(1)
					.endConfig()
					.buildRoundRect("", Color.DKGRAY, size));
		}
		
		num    = namePng.substring(5, namePng.indexOf("_", 6));
		symbol = namePng.substring(namePng.indexOf("m")+2);
		
		int s = Integer.valueOf(num);
		int k = Integer.valueOf(symbol);		
		
		int symbolId = 0;
		
		switch (k) {
		case 1:
			symbolId = R.string.symbol_spades_piki; //Spade
			break;
		case 2:
			symbolId = R.string.symbol_clubs_kresti; //Club
			break;
		case 3:
			symbolId = R.string.symbol_diams_bubny; //Diamond
			break;
		case 4:
			symbolId = R.string.symbol_hearts_chervy; //Heart
			break;
		}
		
		symbol = Act.act.getString(symbolId);
		
		num = s +"";
		
		// Ranks 11 to 14 are replaced by one letter from a four-letter string chosen by language:
		// rank 11 takes index 0 and rank 14 takes index 3.
		if	(s > 10) {
						
			switch (Language.lang) {
				case "ru_RU":
					lit = "вдкт";
				break;
				case "fr_FR":
					lit = "vdra";
				break;
				default:
					lit = "jqka";
				break;
			}
						
			lit = lit.substring(s-11, s-10);
			num = lit;
		}
		
		int 	textColor = Color.BLACK;
		
		// Suits numbered 3 and 4 get red text, like addDrawableName's colouring.
		if (k > 2)
			textColor = Color.RED;
		
		String 		fullText  = symbol + num;		
		
		Typeface 	typeface  = Typeface.create("serif", Typeface.BOLD);
		
		return	(TextDrawable.builder()
				.beginConfig()
				.withBorder(1)
				.textColor(textColor)
				.useFont(typeface)
				.toUpperCase()
				.endConfig()
				.buildRoundRect(fullText, Color.WHITE, size));		
	}	
	
	/**
	 * An unknown name gives id 0, and ContextCompat.getDrawable then throws. That is caught here,
	 * so the result is null.
	 */
	private Drawable getDrawableFromRes (String name) {
		
		Drawable dr = null;
		
		String pkgName = Act.act.getApplicationContext().getPackageName();
		
		try {
			int resId = Act.act.getResources().getIdentifier(name, "drawable", pkgName);
			dr = ContextCompat.getDrawable(Act.act, resId);
		} catch (Exception e) {
		}
		
		return dr;
	}	

	private void getCache() {

		asyncTaskDeck = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return(getCacheDo());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				getCachePost(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Runs on a worker thread. A missing cached blank returns false, which makes getCachePost
	 * download the deck again. Otherwise flags are restored from the mask and the marker files,
	 * and the result is true even if some card files are missing.
	 */
	private boolean getCacheDo() {
		
		boolean answer = false;
		
		iniDrawableDeck();
		
		try {
			
			card_blank		= getFile (CARD_BLANK);
			
			if (card_blank == null)
				return (false);
			
			card_back = getFile (CARD_BACK);
			card_mask = getFile (CARD_MASK);
				
				getCache_run_cards();
				
				if  (card_mask != null)
					flag_add_small_card 	= true;
				
				if  (isFileExists(C.PATH_CACHE+"Deck/"+FLAG_ADD_LETTER))
				    flag_add_letter 		= true;

				if  (isFileExists(C.PATH_CACHE+"Deck/"+FLAG_ADD_DIGIT))
				    flag_add_digit 			= true;
				
				answer = true;
			
		    } catch (Exception e) {						
		}	
	
		return answer;
	}
	
	/**
	 * Loads 52 cards, from rank 14 down and suit 4 down. It stops at the first missing file and
	 * leaves the remaining slots null.
	 */
	private void getCache_run_cards() throws Exception {
                
		int i = 0;
		
		for (int rang = 14;rang >= 2;rang--) {
			for (int bit = 4; bit >= 1; bit--) {
				
				card_name[i] = Str.getCardName (rang, bit);
				card_draw[i] = getFile(card_name[i]);
				if (card_draw[i] == null)
					return;		

				i++;							
			}				
		}					
	}
	
	/**
	 * Returns null when the file is absent or cannot be decoded.
	 */
	private Drawable getFile(String name) {
		
		Drawable dr 		= null;	
		String path 		= C.PATH_CACHE+"Deck/"+name;

		try {
			
			if	(isFileExists(path)) {
				dr = Drawable.createFromPath(path);
			}
			
		} catch (Exception e) {}
		return (dr);
	}
	
	private void getCachePost(Boolean answer) {
		
		if	(answer) {
				setDeckUrl_start();
		} else {	
				setDeckUrl_ini(deck_current);
		}			
	}

	// the deck as downloaded: setDeckUrl_start goes on to mirror the blank and lay it on the back
	private void saveCache() {

		// The current blank and back are captured here, so the writer thread saves these images
		// even after the fields are replaced.
		final Drawable blank = card_blank, back = card_back;
		new Thread(() -> saveCache_run(blank, back)).start();

	}
	
	/**
	 * Runs on its own thread. It empties and recreates the cache directory first and returns
	 * quietly if that fails, then writes the cards in order up to the first null name.
	 */
	private void saveCache_run (Drawable blank, Drawable back) {
		
		if	(unMakeCacheDir())
			return;
		
		try {
			
			int len = card_name.length;												
										
			for (int i = 0; i<len;i++) {				
				
				if	(card_name[i] == null)
						break;
				
				saveFile(card_name[i], card_draw[i]);
			}
			
			saveFile(CARD_BLANK, blank);
			saveFile(CARD_BACK, back);
			
			if	(card_mask != null)
				saveFile(CARD_MASK, card_mask);
			
			// Flag files hold only a serialised empty string, and getCacheDo checks nothing but
			// their existence.
			if	(flag_add_letter)
				saveFile(FLAG_ADD_LETTER, null);
			
			if	(flag_add_digit)
				saveFile(FLAG_ADD_DIGIT, null);
			
		} catch (Exception e) {
			Logs.e("Exception:" + e.toString());
		}			
	}	

	/**
	 * A drawable is written as PNG, which is lossless, so the quality argument has no effect. A
	 * null drawable produces the marker form.
	 */
	private void saveFile (String name, Drawable dr) throws Exception {
		
		String path = C.PATH_CACHE+"Deck/"+name;
		
		if (name != null) {
			FileOutputStream os = new FileOutputStream(new File(path));
				
			if(dr != null) {
			  ((BitmapDrawable) dr).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
			} else {
			  ObjectOutputStream out = new ObjectOutputStream(os);
			  out.writeObject("");
			  out.close();    
			}
			  
			os.close();
		}
	}
	
	private void clearCache (File file) {
				
		try {				
			deleteDir(file);							
		} catch (Exception e) {}
	}	
	
	/**
	 * Deletes depth-first and stops at the first child that cannot be removed, returning false.
	 */
	private boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        if (children != null) {
	            for (String child : children) {
	                boolean success = deleteDir(new File(dir, child));
	                if (!success) {
	                    return false;
	                }
	            }	                
	        }	            
	    }
	    if	(dir != null)
	    	return(dir.delete());
	    else
	    	return (false);
	}	

	/**
	 * Returns true on failure: when the directory cannot be recreated or an exception occurs.
	 */
	private boolean unMakeCacheDir() {
		
		boolean error = true;		
		File file = null;
		
		try {
				file = new File(C.PATH_CACHE+"Deck/");
			
				if	(file.exists())
					clearCache(file);

				// clearing removes the directory itself, so it is created again
				if	(!file.exists() && !file.mkdirs())
					return error;

				error = false;

			} catch (Exception e) {}
		
		return error;
	}

	private boolean isFileExists(String pathToFile) {

		File fileStarters = new File(pathToFile);

		return fileStarters.exists();
	}
}
