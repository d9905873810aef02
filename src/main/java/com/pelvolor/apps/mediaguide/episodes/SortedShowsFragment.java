/*
 * Gives subclasses the watched, non-hidden shows from Realm, sorted by a list of field names read
 * from the activity's preferences. Before sorting, each matching show gets any missing next-airs
 * and first-aired timestamps written back. The query then runs again with one direction per field.
 * The sort strings are string resources that double as Realm field names and as keys for choosing
 * each field's direction.
 */
package com.pelvolor.apps.mediaguide.episodes;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TopBarScrollListener;
import com.pelvolor.apps.mediaguide.base.MediaBaseFragment;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base fragment that queries the watched shows, sorted by the fields saved in the preferences.
 */
public abstract class SortedShowsFragment<T> extends MediaBaseFragment {

    private Sort[] getSortArr(String[] sorts) { // one sort direction per sort field, up to five fields
        switch (sorts.length) {
            case 1:
                return new Sort[] { getSortDirection(sorts[0]) };
            case 2:
                return new Sort[] { getSortDirection(sorts[0]), getSortDirection(sorts[1]) };
            case 3:
                return new Sort[] { getSortDirection(sorts[0]), getSortDirection(sorts[1]), getSortDirection(sorts[2]) };
            case 4:
                return new Sort[] { getSortDirection(sorts[0]), getSortDirection(sorts[1]), getSortDirection(sorts[2]), getSortDirection(sorts[3]) };
            case 5:
                return new Sort[] { getSortDirection(sorts[0]), getSortDirection(sorts[1]), getSortDirection(sorts[2]), getSortDirection(sorts[3]),
                        getSortDirection(sorts[4]) };
            // Any other count, including zero, yields null instead of an array.
            default:
                return null;
        }
    }

    /**
     * Matches the field name against the sort resources. Last watched and status sort descending;
     * title, first aired, next airs and any unrecognised name sort ascending.
     */
    private Sort getSortDirection(String sort) {
        // default asc
        if (sort.equals(getResources().getString(R.string.sort_show_last_watched_at))
                || sort.equals(getResources().getString(R.string.sort_show_status))) {
            return Sort.DESCENDING;
        } else if (sort.equals(getResources().getString(R.string.sort_title))
                || sort.equals(getResources().getString(R.string.sort_show_first_aired))
                ||  sort.equals(getResources().getString(R.string.sort_show_next_airs))) {
            return Sort.ASCENDING;
        }
        return Sort.ASCENDING;
    }

    // fills in the timestamps used for sorting before the sorted query runs
    private void makeSureTimeStampsExist(RealmResults<TvShow> watchingShows, Realm realm) {
        for (int i = 0; i < watchingShows.size(); i++) {
            TvShow show = watchingShows.get(i);
            // Each show gets its own transaction, committed before the next show begins, so a
            // failure partway leaves the earlier shows already saved.
            realm.beginTransaction();
            // shows without a next air date get a far future stand-in value
            if (show.getNextAirsIso8601() == null || show.getNextAirsIso8601().equals("")) {
                show.setNextAirsTimeStampLocalTimeZoneAdjusted(10000000000000L);
            }
            Log.i("sortingTimestamp", "" + show.getTitle() + " nextAirsIso8601: " + show.getNextAirsIso8601()
                    + " timestampLocalAdjusted: " + show.getNextAirsTimeStampLocalTimeZoneAdjusted());

            // might as well do this one too
            if (show.getFirstAiredTimestamp() == 0 && show.getFirstAiredIso8601() != null
                    && !show.getFirstAiredIso8601().equals("")) {
                // Converts only when no timestamp is stored and the ISO string is non-empty, so an
                // existing value is never overwritten.
                show.setFirstAiredTimestamp(DateUtils.getIso8601AsMilli(show.getFirstAiredIso8601()));
            }

            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
        }
    }

    protected RealmResults<TvShow> getWatchedShowsSorted() {
        Set<String> sortSet = new LinkedHashSet<>(Arrays.asList(getResources()
                .getString(R.string.sort_show_status), // first
                getResources().getString(R.string.sort_show_last_watched_at), // second
                getResources().getString(R.string.sort_title))); // third
        // getPreferences reads the preferences private to this activity. A stored set replaces the
        // defaults, and the field order is then whatever order that set iterates in.
        sortSet = getActivity().getPreferences(Context.MODE_PRIVATE).getStringSet("SortShowsList", sortSet);

        String[] sortFields = sortSet.toArray(new String[sortSet.size()]);
        // A stored but empty set falls back to the same three defaults, since sorting needs at
        // least one field.
        if(sortSet.isEmpty()) {
            sortSet = new LinkedHashSet<>(Arrays.asList(getResources()
                    .getString(R.string.sort_show_status),
                    getResources().getString(R.string.sort_show_last_watched_at),
                    getResources().getString(R.string.sort_title)));
            sortFields = sortSet.toArray(new String[sortSet.size()]);
        }

        // This first query only serves to fill in missing timestamps; the sorted query below
        // replaces it and sees the updated values.
        RealmResults<TvShow> result = realm.where(TvShow.class).equalTo("watching", true).equalTo("hiddenOnApp", false).findAll();
        if (result.size() > 0) { // this has to happen before sort
            makeSureTimeStampsExist(result, realm);
        }

        // Fields and directions are paired by index. For example, the defaults sort status
        // descending, then last watched descending, then title ascending.
        result = realm.where(TvShow.class).equalTo("watching", true).equalTo("hiddenOnApp", false).sort(sortFields, getSortArr(sortFields)).findAll();

        // DEBUG
        for (TvShow show : result) {
            Log.i("sortedResults", "" + show.getTitle() + " nextAirsIso: " + show.getNextAirsIso8601()
                    + " nextAirsForMe: " + show.getNextAirsIso8601ForMe() + " timezoneAdjustedNextAirs: " + show.getNextAirsTimeStampLocalTimeZoneAdjusted());
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TopBarScrollListener, or this cast throws
        // ClassCastException on attach.
        animateViewsCallback = (TopBarScrollListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback drops the reference to the detached activity.
        animateViewsCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
