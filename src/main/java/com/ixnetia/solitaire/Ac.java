package com.ixnetia.solitaire;

// This is a statics class to the globals
class Ac {
    static final String APP_ID = "YOUR_ADMOB_APP_ID"; //Admob App ID
    static final String BANNER_AD = "YOUR_BANNER_AD_UNIT_ID"; //Admob Adids
    static final String INTERSTITIAL_AD = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    static final String REWARD_AD = "YOUR_REWARD_AD_UNIT_ID";
    static final String NATIVE_AD = "YOUR_NATIVE_AD_UNIT_ID";

    //File ids
    static final String DECK_HREF = "YOUR_DECK_FILE_ID";
    static final String BACKGROUND_HREF = "";
    static final String BACKGROUND_TYPE_HREF = "YOUR_BACKGROUND_TYPE_FILE_ID";
    static final String BACKRADIO_HREF = "0ff";
    static final String BACKRADIO_TYPE_HREF = "YOUR_BACKRADIO_TYPE_FILE_ID";
    static final String BACKSOUND_HREF = "0ff";
    static final String BACKSOUND_TYPE_HREF = "YOUR_BACKSOUND_TYPE_FILE_ID";
    //Current dflt files of each category
    static final String DECK_CURRENT = "satin";
    static final String BACKGROUND_NAME = "";
    static final String BACKRADIO_NAME = "0ff";
    static final String BACKSOUND_NAME = "0ff";

    static final int DECK_TYPE = 1;

    static final String PACKAGENAME = "com.ixnetia.solitaire";
    static final String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";

    // The default ad content is the last entry of the banner list
    static String getAdContentDef() {
        // The array is read from Act.act on every call, so Act.act must already be set before this
        // runs.
        String[] items = Act.act.getResources().getStringArray(R.array.banner_list_item);
        // An empty banner_list_item array makes this index -1 and throws
        // ArrayIndexOutOfBoundsException, so the list needs at least one entry.
        return items[items.length-1];
    }
}
