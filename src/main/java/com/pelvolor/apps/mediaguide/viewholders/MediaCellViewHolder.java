/*
 * Shared base for list-cell holders that builds and handles each cell's pop-up action menu. A
 * subclass calls showPopUpMenu with a layout id, the bound item and the anchor view. The menu
 * starts from common watch-list, share and hide entries, and the layout id then adds, strips or
 * replaces items through the add...Option helpers, which skip an entry the item already has. The
 * click listener turns the chosen entry into an event posted on the BusProvider bus, a quick-watch
 * dialog or a calendar insert Intent. It then logs analytics under the layout's resource name held
 * in gaMenuLayoutName. The Context must be an Activity, since clicks cast it for analytics and
 * dialogs.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.AlertDialogData;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaActionOptions;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.events.ToastEvent;
import com.pelvolor.apps.mediaguide.quickwatch.QuickWatchDialog;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.Movie;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;

import io.realm.Realm;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Each subclass wraps one row view; the Context is private here, so subclasses use it only through
 * these helpers unless they keep their own copy.
 */
public class MediaCellViewHolder extends RecyclerView.ViewHolder
        implements View.OnLongClickListener {
    /**
     * Analytics category sent with every handled menu click.
     */
    private final String CELL_MENU = "Cell Menu Pressed";
    private Context context;
    /**
     * Resource entry name of the layout whose menu was shown last; showPopUpMenu sets it and the
     * click listener reads it later, so it stays empty until a menu is first opened.
     */
    private String gaMenuLayoutName = "";

    public MediaCellViewHolder(View v, Context c) {
        super(v);

        context = c;
    }

    /**
     * Adds the collection entry with order 2 unless the item is a TvShow or CachedMediaItem
     * already in the collection; any other type counts as not in it and always gets the entry.
     */
    private void addCollectionOption(Object mediaData, PopupMenu popupMenu) {
        boolean inCollection = false;

        if (mediaData instanceof TvShow) {
            inCollection = ((TvShow) mediaData).isInCollection();
        } else if (mediaData instanceof CachedMediaItem) {
            inCollection = ((CachedMediaItem) mediaData).isInCollection();
        }

        if (!inCollection) {
            popupMenu.getMenu().add(0, R.id.action_collection, 2,
                    context.getString(R.string.add_to_collection));
        }
    }

    /**
     * Adds the hide entry with order 11, so it sorts after share (10), unless a TvShow or
     * CachedMediaItem is already hidden.
     */
    private void addHideOption(Object mediaData, PopupMenu popupMenu) {
        boolean hiddenOnApp = false;

        if (mediaData instanceof TvShow) {
            hiddenOnApp = ((TvShow) mediaData).isHiddenOnApp();
        } else if (mediaData instanceof CachedMediaItem) {
            hiddenOnApp = ((CachedMediaItem) mediaData).isHiddenOnApp();
        }

        if (!hiddenOnApp) {
            popupMenu.getMenu().add(0, R.id.action_hide, 11,
                    context.getString(R.string.hide));
        }
    }

    /**
     * For a TvShow, adds the my-shows entry (order 3) unless the show is already being watched. A
     * CachedMediaItem gets the watched entry through addWatchOption instead, and any other type
     * gets the my-shows entry.
     */
    private void addMyShowsOption(Object mediaData, PopupMenu popupMenu) {
        boolean isWatching = false;

        if (mediaData instanceof TvShow) {
            isWatching = ((TvShow) mediaData).isWatching();
        } else if (mediaData instanceof CachedMediaItem) {
            addWatchOption(mediaData, popupMenu);

            return;
        }

        if (!isWatching) {
            popupMenu.getMenu().add(0, R.id.action_my_shows, 3,
                    R.string.add_to_my_shows);
        }
    }

    /**
     * Adds the watch-list entry with order 0, so it sorts first, unless the item is already on the
     * watch list.
     */
    private void addWatchListOption(Object mediaData, PopupMenu popupMenu) {
        boolean isWatchList = false;

        if (mediaData instanceof TvShow) {
            isWatchList = ((TvShow) mediaData).isWatchList();
        } else if (mediaData instanceof CachedMediaItem) {
            isWatchList = ((CachedMediaItem) mediaData).isOnWatchList();
        }

        if (!isWatchList) {
            popupMenu.getMenu().add(0, R.id.action_watchlist, 0,
                    context.getString(R.string.add_to_watch_list));
        }
    }

    /**
     * Adds the watched entry with order 4 unless a TvShow or CachedMediaItem is already marked as
     * watching.
     */
    private void addWatchOption(Object mediaData, PopupMenu popupMenu) {
        boolean isWatching = false;

        if (mediaData instanceof TvShow) {
            isWatching = ((TvShow) mediaData).isWatching();
        } else if (mediaData instanceof CachedMediaItem) {
            isWatching = ((CachedMediaItem) mediaData).isWatching();
        }

        if (!isWatching) {
            popupMenu.getMenu().add(0, R.id.action_watched, 4,
                    R.string.set_watched);
        }
    }

    /**
     * Builds a calendar insert Intent for a timed, not all-day, event that starts at airDate and
     * ends duration milliseconds later, and posts it on the bus instead of starting it here. For
     * example, a 30-minute slot puts the end time 1,800,000 ms after the start.
     */
    private void setCalEvent(String mediaName, long airDate, long duration) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(airDate);

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(Events.TITLE, mediaName);
        intent.putExtra(Events.ALL_DAY, false);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis()
                + duration);

        BusProvider.getInstance().post(intent);
    }

    private boolean shouldAddMyShowsOption(TvShow tvShow) {
        if (tvShow.isWatching()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the title, message, OK and cancel labels for a hide-this-show confirmation dialog. It
     * returns true to consume the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        AlertDialogData alertDialogData = new AlertDialogData(
                context.getString(R.string.hide_this_show),
                context.getString(R.string.hide_this_show_dialog_message),
                context.getString(R.string.ok),
                context.getString(R.string.cancel));

        BusProvider.getInstance().post(alertDialogData);

        return true;
    }

    /**
     * layout selects the menu, and mediaData is captured by the listener, so each click acts on
     * the item that was bound when the menu opened.
     */
    protected void showPopUpMenu(int layout, final Object mediaData,
                                 View view) {
        // Stored on the holder rather than locally because the click listener reads it later as
        // the analytics label.
        gaMenuLayoutName = context.getResources().getResourceEntryName(layout);

        //show popup menu for row item
        PopupMenu popup = new PopupMenu(context, view);
        /** Adding menu items to the popup menu */
        addWatchListOption(mediaData, popup);
        // Share always goes in at order 10, so entries sort as watch list (0), collection (2), my
        // shows (3), watched (4), remove (9), share (10), hide (11), whatever order they are added
        // in.
        popup.getMenu().add(0, R.id.action_share, 10, context.getString(R.string.share));

        // Cached movies never get a hide entry; TvShow and other items do, subject to
        // addHideOption.
        if (!(mediaData instanceof CachedMediaItem)) {
            addHideOption(mediaData, popup);
        }

        //view the cell of what list is clicked and set the menu from that
        switch (layout) {
            // Show lists drop the hide entry again after adding collection and my shows. An
            // unwatched TvShow on no list therefore shows watch list, collection, my shows and
            // share.
            case R.layout.discover_shows:
            case R.layout.premier_shows_item:
            case R.layout.searched_show_cell:
                addCollectionOption(mediaData, popup);
                addMyShowsOption(mediaData, popup);
                popup.getMenu().removeItem(R.id.action_hide);
                break;
            // Discover movies add collection and then fall through to also add watched; movies in
            // theatres add only watched.
            case R.layout.fragment_discover_movies:
                addCollectionOption(mediaData, popup);
                // falls through
            case R.layout.fragment_movies_in_theater:
                addWatchOption(mediaData, popup);
                break;
            case R.layout.fragment_movies_dvds:
            case R.layout.my_shows_fragment:
            case R.layout.progress_row_item:
            case R.layout.shows_calendar:
                addCollectionOption(mediaData, popup);
                break;
            // Custom list rows discard every default entry and offer only remove.
            case R.layout.list_content_fragment:
                popup.getMenu().clear();
                popup.getMenu().add(0, R.id.action_remove, 0,
                        context.getString(R.string.remove));
                break;
            // Coming-soon rows are rebuilt from scratch with just a calendar reminder and share.
            case R.layout.movie_coming_soon_list_item:
                popup.getMenu().clear();
                popup.getMenu().add(0, R.id.action_remind_me, 2,
                        R.string.add_to_calendar);
                popup.getMenu().add(0, R.id.action_share, 10,
                        context.getString(R.string.share));
                break;
            case R.layout.my_movies_fragment:
                addCollectionOption(mediaData, popup);
                popup.getMenu().add(0, R.id.action_remove, 9,
                        context.getString(R.string.remove));
                break;
            // An unknown layout returns before a listener is attached or the menu is shown, so
            // nothing appears.
            default: return;
        }

        //make the items actually do something when clicked
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A Realm instance is opened per click, and every exit path below closes it,
                // including the early return for a my-shows click on a non-TvShow.
                Realm realm = Realm.getDefaultInstance();
                String dialogMessage = "";
                // The clicked entry's id resource name becomes the analytics action label.
                String menuAction = context.getResources().getResourceEntryName(item.getItemId());
                boolean handledClickItem = true;

                switch (item.getItemId()) {
                    case R.id.action_collection:
                        // MediaActionOptions gets 1 in a different slot per action (third for
                        // collection, first for hide, second for watch list) and -1 in the other
                        // two; remove posts all zeros.
                        BusProvider.getInstance().post(new MediaActionOptions(-1, -1, 1, mediaData));
                        break;
                    case R.id.action_hide:
                        BusProvider.getInstance().post(new MediaActionOptions(1, -1, -1, mediaData));

                        break;
                    case R.id.action_my_shows:
                        if (mediaData instanceof TvShow) {
                            QuickWatchDialog quickWatchDialog =
                                    QuickWatchDialog.newInstance(
                                            ((TvShow) mediaData).getTraktId());

                            // Requires the Context to be an AppCompatActivity so it can reach the
                            // fragment manager.
                            quickWatchDialog.show(((AppCompatActivity) context).getSupportFragmentManager(),
                                    "dialog");
                        } else {
                            realm.close();
                            // Returning false reports the click as not consumed and skips the
                            // toast and analytics.
                            return false;
                        }
                        break;
                    case R.id.action_remind_me:
                        // By default the event starts now and lasts 30 * 60 * 1000 = 1,800,000 ms.
                        // A Movie keeps this duration and changes only the start.
                        long startTime = System.currentTimeMillis();
                        long duration = 30 * 60 * 1000;
                        String eventTitle = "";

                        if (mediaData instanceof TvShow) {
                            TvShow tvShow = (TvShow) mediaData;
                            eventTitle = tvShow.getTitle();
                            // Runtime is scaled from minutes, so a 45-minute show lasts 2,700,000
                            // ms.
                            duration = tvShow.getRuntime() * 60 * 1000;

                            // When a next airing is known, the title gains the episode details:
                            // season 2, episode 5 appends " s2e5 " followed by the episode title
                            // and the formatted air time. The start time still stays at now.
                            if (tvShow.getNextAirsIso8601() != null && !tvShow.getNextAirsIso8601().equals("")) {
                                eventTitle += " s" + tvShow.getNextSeason() +
                                        "e" + tvShow.getNextEpisode()
                                        + " " + tvShow.getNextEpisodeTitle() + " "
                                        + DateUtils.getShowTimeAiring(tvShow.getNextAirsIso8601(),
                                        tvShow.getTimeZoneAirs());
                            }
                        } else if (mediaData instanceof CachedMediaItem) {
                            CachedMediaItem cachedMediaItem = (CachedMediaItem) mediaData;
                            eventTitle = cachedMediaItem.getTitle();
                            duration = cachedMediaItem.getRuntime() * 60 * 1000;
                            startTime = System.currentTimeMillis();
                        } else if (mediaData instanceof Movie) {
                            Movie movie = (Movie) mediaData;
                            eventTitle = movie.getTitle();
                            // Movies start at their release date, converted to milliseconds by
                            // DateUtils.
                            startTime = DateUtils.yearMonthDayToMilli(movie.getReleaseDate());
                        }

                        setCalEvent(eventTitle, startTime, duration);
                        break;
                    case R.id.action_remove:
                        if (mediaData instanceof CachedMediaItem) {
                            BusProvider.getInstance().post(
                                    new MediaActionOptions(0, 0, 0, mediaData));
                        } else {
                            BusProvider.getInstance().post(
                                    new MediaActionOptions(0, 0, 0, mediaData));
                        }
                        break;
                    case R.id.action_share:
                        MediaEntry mediaEntry = new MediaEntry(true, mediaData, false);
                        BusProvider.getInstance().post(mediaEntry);

                        break;
                    case R.id.action_watched:
                        // Only a CachedMediaItem is added to the watch history; other types still
                        // count as handled.
                        if (mediaData instanceof CachedMediaItem) {
                            BusProvider.getInstance().post(new MediaEntry(mediaData, true));
                            dialogMessage = context.getString(R.string.added_to_watchlist);
                        }

                        break;
                    case R.id.action_watchlist:
                        BusProvider.getInstance().post(new MediaActionOptions(-1, 1, -1, mediaData));
                        break;
                    default:
                        // An unrecognised id is reported as unhandled, so no toast or analytics
                        // event fires.
                        handledClickItem = false;
                        break;
                }

                // Closes the Realm for every path that reaches the end of the switch.
                realm.close();

                if (handledClickItem) {
                    // Only the watched action on a CachedMediaItem sets a message, so it is the
                    // only action that shows a toast.
                    if (!dialogMessage.equals("")) {
                        BusProvider.getInstance().post(new ToastEvent(dialogMessage));
                    }

                    // Casts the Context to Activity, so it must be one.
                    Analytics.getInstance().triggerEvent((Activity) context,
                            CELL_MENU, gaMenuLayoutName, menuAction);
                }

                return handledClickItem;
            }
        });

        popup.show();
    }

}
