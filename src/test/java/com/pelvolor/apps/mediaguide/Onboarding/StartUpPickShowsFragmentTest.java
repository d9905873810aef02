/*
 * Drives the onboarding show and movie picker through a full pass and through a failed load. Each
 * test saves a step in "mainPrefs" before building OnboardingActivity, so step 3 opens the show
 * picker and step 4 the movie picker. The full pass checks the prompt alerts and the refusal to go
 * on with nothing picked. It adds a show with one watched episode through QuickWatchDialog and
 * sets a movie watched, checking the server's record for "demo" and the Realm rows along the way.
 * At the end the activity must start MainActivity and save step 6.
 */
package com.pelvolor.apps.mediaguide.Onboarding;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.quickwatch.QuickWatchDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StartUpPickShowsFragmentTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private OnboardingActivity openAtStep(int step) {
        // commit writes at once, so the activity built next reads this step.
        RuntimeEnvironment.getApplication().getSharedPreferences("mainPrefs", Context.MODE_PRIVATE).edit().putInt("currentFragment", step).commit();
        return Robolectric.buildActivity(OnboardingActivity.class).setup().get();
    }

    private static RecyclerView list(OnboardingActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.start_up_shows_list);
    }

    private static String lastAlert() {
        // Reads the newest alert's message and dismisses the alert, so later calls see only alerts
        // raised after this one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The row menu of the first listed item (row 0 is the blank header). */
    private static void pickFirstRow(OnboardingActivity activity, int menuItem) {
        // Child 1 exists only once the list has laid out two rows, so callers wait for that first.
        list(activity).getChildAt(1).findViewById(R.id.item_with_ratings_settings_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        // Runs the work the menu item posted before the caller checks its effect.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static int savedStep(OnboardingActivity activity) {
        return activity.getSharedPreferences("mainPrefs", Context.MODE_PRIVATE).getInt("currentFragment", -1);
    }

    @Test
    public void pickingAShowThenAMovieOpensTheMainScreen() {
        env.signIn("demo");
        OnboardingActivity activity = openAtStep(3);
        TestEnv.idleUntil(() -> list(activity).getChildCount() > 1);
        // Once the list has loaded, the first alert asks the user to pick the shows they have
        // watched.
        assertEquals(activity.getString(R.string.pick_watched_shows), lastAlert());
        // every loaded show is listed below the blank header row
        assertEquals(Realm.getDefaultInstance().where(TvShow.class).findAll().size() + 1, list(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.fab_add_banner_shows).performClick();
        // With nothing picked, the fab must refuse with pick_at_least_one_show.
        assertEquals(activity.getString(R.string.pick_at_least_one_show), lastAlert());

        pickFirstRow(activity, R.id.action_my_shows);
        // The my-shows menu item shows a QuickWatchDialog under the tag "dialog".
        QuickWatchDialog quickWatch = (QuickWatchDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView seasons = (RecyclerView) quickWatch.getDialog().findViewById(R.id.quick_watch_recyclervew);
        TestEnv.idleUntil(() -> seasons.getChildCount() > 0);
        seasons.getChildAt(0).findViewById(R.id.quick_watch_down_carrot).performClick();
        // Season row 0 expands into episode rows below it; the wait checks that row 1's episode
        // number is visible before its box is ticked.
        TestEnv.idleUntil(() -> seasons.getChildCount() > 1 && seasons.getChildAt(1).findViewById(R.id.quick_watch_title_episode_num).getVisibility() == View.VISIBLE);
        seasons.getChildAt(1).findViewById(R.id.quick_watch_check_box).performClick();
        quickWatch.getDialog().findViewById(R.id.quick_watch_save_btn).performClick();
        // Done when the server holds exactly one episode play for "demo" and Realm has a show
        // marked watching.
        TestEnv.idleUntil(() -> env.server.user("demo").episodePlays.size() == 1
                && Realm.getDefaultInstance().where(TvShow.class).equalTo("watching", true).findFirst() != null);

        activity.findViewById(R.id.fab_add_banner_shows).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Step 4 is saved as soon as the fab moves on, while the movie list loads afterwards.
        assertEquals(4, savedStep(activity));
        // The wait takes a row whose tvProgressNextForYou text starts with "Rating" as the sign
        // that movie rows have replaced the show rows in the same list.
        TestEnv.idleUntil(() -> list(activity).getChildCount() > 1
                && list(activity).getChildAt(1).findViewById(R.id.tvProgressNextForYou) != null
                && ((TextView) list(activity).getChildAt(1).findViewById(R.id.tvProgressNextForYou)).getText().toString().startsWith("Rating"));
        assertEquals(activity.getString(R.string.pick_watched_movies), lastAlert());

        activity.findViewById(R.id.fab_add_banner_shows).performClick();
        // With no movie picked, the fab must refuse with pick_at_least_one_movie.
        assertEquals(activity.getString(R.string.pick_at_least_one_movie), lastAlert());

        pickFirstRow(activity, R.id.action_watched);
        // set watched goes through Trakt's history first
        TestEnv.idleUntil(() -> Realm.getDefaultInstance().where(CachedMediaItem.class).equalTo("watching", true).findFirst() != null);
        activity.findViewById(R.id.fab_add_banner_shows).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Moving on to MainActivity saves step 6.
        assertEquals(6, savedStep(activity));
    }

    @Test
    public void aFailedLoadStopsTheSpinner() {
        // Stopping the server before the activity is built makes the list's load fail.
        env.stop();
        OnboardingActivity activity = openAtStep(4);
        // After the failure the spinner must be gone and the adapter empty, without even the
        // header row.
        TestEnv.idleUntil(() -> activity.findViewById(R.id.spinner).getVisibility() == View.GONE);
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }
}
