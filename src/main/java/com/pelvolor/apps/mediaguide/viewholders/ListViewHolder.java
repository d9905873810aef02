/*
 * Wraps one list row: the constructor finds the fan art, name, watch time and item-count views for
 * binding code to fill through the getters. The only input handled is the row tap, which reads the
 * list name from the displayed text rather than from mediaData, which is only stored and returned.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.lists.MyListFragment;

/**
 * Row for one named list. A tap anywhere on the row passes a new MyListFragment to post on the
 * BusProvider instance.
 */
public class ListViewHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView listName;
    private TextView watchTime;
    private TextView listItemsCount;
    private ImageView fanArt;

    /**
     * Held as a plain Object for callers; nothing in this class reads it.
     */
    private Object mediaData;

    public ListViewHolder(View itemView, Context context) {
        super(itemView, context);
        itemView.setOnClickListener(this);

        fanArt = (ImageView) itemView.findViewById(R.id.fanArtImage);
        listName = (TextView) itemView.findViewById(R.id.lists_title);
        watchTime = (TextView) itemView.findViewById(R.id.lists_watch_time);
        listItemsCount = (TextView) itemView.findViewById(R.id.lists_items_count);
    }

    public ImageView getFanArt() {
        return fanArt;
    }

    public TextView getListItemsCount() {
        return listItemsCount;
    }

    public TextView getListName() {
        return listName;
    }

    public Object getMediaData() {
        return mediaData;
    }

    public TextView getWatchTime() {
        return watchTime;
    }

    @Override
    public void onClick(View v) {
        // The fragment is keyed by whatever text listName shows at tap time, so binding code must
        // set that text to the list's name.
        com.squareup.otto.Bus bus = BusProvider.getInstance();
        MyListFragment myListFragment =
                MyListFragment.newInstance(listName.getText().toString());
        bus.post(myListFragment);
    }

    public void setMediaData(Object mediaData) {
        this.mediaData = mediaData;
    }

}
