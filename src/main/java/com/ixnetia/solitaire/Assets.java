/*
 * Reads from the activity's asset manager: one method lists the entries under a path, the other
 * decodes one asset into a Drawable and closes its stream; both return null on any exception.
 */
package com.ixnetia.solitaire;

import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.InputStream;

class Assets {
	  String[] readAssets(String adress){
		 try {
			 return (Act.act.getAssets().list(adress));
		 } catch (Exception ex ) {
			 return null;
		 }
	  }

	  Drawable getDrawable(String adressName){
	 		 try (InputStream ims = new BufferedInputStream(Act.act.getAssets().open(adressName))) {
	 		 return Drawable.createFromStream(ims, adressName);
	 		   } catch (Exception ex ) {
	 				return null;
	 		   }
	  }
}
