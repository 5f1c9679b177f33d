/*
 * Feeds list widgets from a title array and a matching picture array, either given directly or
 * loaded from resource ids through the running activity. Each call to getView builds a new row: a
 * square picture one card height on a side, then its title. The column count decides whether the
 * title sits beside the picture or under it.
 */
package com.ixnetia.solitaire;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Rows of a picture and its title for the lists (GridView) and the settings dialog.
class AdapterListImage extends BaseAdapter {

    /**
     * names alone sets the row count; images may be shorter, and rows past its end show no
     * picture.
     */
    private final String[] names;
    private final Drawable[] images;
    private final int columns;

    AdapterListImage(String[] names, Drawable[] images, int columns) {
        this.names = names;
        this.images = images;
        this.columns = columns;
    }

    /**
     * The loop runs over stringIds, so drawableIds must be at least as long; lists built this way
     * are always single-column.
     */
    AdapterListImage(int[] stringIds, int[] drawableIds) {
        names = new String[stringIds.length];
        images = new Drawable[drawableIds.length];
        for (int i = 0; i < stringIds.length; i++) {
            names[i] = Act.act.getString(stringIds[i]);
            images[i] = Act.act.ut.getDrawableFromResources(drawableIds[i]);
        }
        columns = 1;
    }

    @Override
    public int getCount() {
        // A null names array gives an empty list instead of an exception.
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    // one column: picture beside its title, more: picture above it
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view is made on Act.act, so the activity must exist whenever the list draws.
        LinearLayout row = new LinearLayout(Act.act);
        row.setOrientation(columns == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The picture's side is the card height, and the title's padding is a quarter of it: hCard
        // 120 gives 30 px.
        int size = Act.act.hCard;
        ImageView image = new ImageView(Act.act);
        // Guards the case where images is shorter than names.
        image.setImageDrawable(position < images.length ? images[position] : null);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(Act.act);
        title.setText(names[position]);
        title.setPadding(size / 4, 0, 0, 0);
        row.addView(title);
        return row;
    }
}
