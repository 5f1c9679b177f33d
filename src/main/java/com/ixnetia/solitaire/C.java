package com.ixnetia.solitaire;

// Globals set when the application starts.
class C {
    static String PATH_CACHE; // cache folder, with a trailing "/"
}
