/*
 * Drives a new user through the app's whole start under Robolectric, against the server TestEnv
 * starts: the intro slides, sign-in, picking a show and an episode, picking a movie, and then the
 * main screen. After each stage it draws the window into a numbered PNG under target/screens and
 * prints every visible text. main runs just the start test through JUnitCore and exits with 0 or
 * 1. The helpers find buttons by text, read the onboarding content fragment and count list rows,
 * so the waits can tell when each screen is ready.
 */
package com.pelvolor.apps.mediaguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.Onboarding.OnboardingActivity;
import com.pelvolor.apps.mediaguide.Onboarding.StartUpPickShowsFragment;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.quickwatch.QuickWatchDialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.realm.Realm;

/**
 * The app's start: the stand-in server with the catalogue, the app pointed at it, and the launcher
 * activity under Robolectric as a new user opens it. Writes target/screens/NN-name.png and prints
 * the texts each screen shows.
 * mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.pelvolor.apps.mediaguide.Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Count of screens written so far; show increments it before formatting, so the files are
     * numbered from 01.
     */
    private int screens;

    public static void main(String[] args) {
        // Set before JUnit starts so that Robolectric reads it when it loads the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Request.method runs only the start test, but still through its RunWith runner, so
        // Robolectric sets up the Android environment as usual.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before any activity is built; the finally block stops it even when a step fails.
        TestEnv env = TestEnv.start();
        try {
            Activity launcher = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
            // The intro class is taken from the launcher's intent by name and built with that same
            // intent.
            Activity intro = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(intro, "intro");
            // Clicks Next until no shown button reads Next, so the loop follows however many
            // slides there are; findButton skips hidden buttons.
            Button nextButton = findButton(intro.getWindow().getDecorView(), "Next");
            while (nextButton != null) {
                nextButton.performClick();
                nextButton = findButton(intro.getWindow().getDecorView(), "Next");
            }
            show(intro, "intro-last");
            findButton(intro.getWindow().getDecorView(), "Done").performClick();
            // Robolectric does not carry the result from one activity to another, so the intro's
            // result code is handed to the launcher by hand, which moves it on to sign-in.
            Shadows.shadowOf(launcher).receiveResult(next, Shadows.shadowOf(intro).getResultCode(), null);
            show(launcher, "sign-in");

            // sign in; a WebView loads nothing here, so play the browser: ask the authorize page and hand its redirect over
            launcher.findViewById(R.id.sign_in_btn).performClick();
            // Runs the work the sign-in click posted, so the content frame holds the sign-in
            // fragment before it is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            TabFragment trakt = (TabFragment) content(launcher);
            HttpURLConnection authorize = (HttpURLConnection) new URL(TabFragment.getAuthorizeUrl()).openConnection();
            // Not following redirects keeps the 3xx answer, whose Location header is the redirect
            // the browser would have passed back to the app.
            authorize.setInstanceFollowRedirects(false);
            System.out.println("== authorize page answers " + authorize.getResponseCode() + ", back to the app");
            trakt.handleRedirect(Uri.parse(authorize.getHeaderField("Location")));
            // Waits for the show picker to be in place with at least one item row after the
            // header.
            TestEnv.idleUntil(() -> content(launcher) instanceof StartUpPickShowsFragment && rows(launcher) > 1);
            // The picker opens with an alert; its message is printed and the alert closed before
            // the screenshot.
            dismissDialog();
            show(launcher, "pick-shows");

            // pick a show: its row menu, "add to my shows", open season 1, tick its first episode, save
            pickFromMenu(launcher, R.id.action_my_shows);
            // The my-shows menu item opens a QuickWatchDialog under the tag "dialog", and its
            // Dialog holds the season list.
            Dialog quickWatch = ((QuickWatchDialog) ((AppCompatActivity) launcher).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
            RecyclerView seasons = (RecyclerView) quickWatch.findViewById(R.id.quick_watch_recyclervew);
            TestEnv.idleUntil(() -> seasons.getChildCount() > 0);
            // Expanding the first season adds its episode rows below it; the wait then checks that
            // row 1 shows an episode number before ticking it.
            seasons.getChildAt(0).findViewById(R.id.quick_watch_down_carrot).performClick();
            TestEnv.idleUntil(() -> seasons.getChildCount() > 1 && seasons.getChildAt(1).findViewById(R.id.quick_watch_title_episode_num).isShown());
            seasons.getChildAt(1).findViewById(R.id.quick_watch_check_box).performClick();
            show(quickWatch.getWindow().getDecorView(), "pick-episodes", "QuickWatchDialog");
            quickWatch.findViewById(R.id.quick_watch_save_btn).performClick();
            // Saving counts as done once Realm holds a show marked watching.
            TestEnv.idleUntil(() -> Realm.getDefaultInstance().where(TvShow.class).equalTo("watching", true).findFirst() != null);
            // Keeps the current fragment so the next wait can tell when the fab has swapped in the
            // movie picker.
            Fragment shows = content(launcher);
            launcher.findViewById(R.id.fab_add_banner_shows).performClick();
            TestEnv.idleUntil(() -> content(launcher) != shows && rows(launcher) > 1);
            dismissDialog();
            show(launcher, "pick-movies");

            // pick a movie: its row menu, "set watched"
            pickFromMenu(launcher, R.id.action_watched);
            // Setting a movie watched counts as done once Realm holds a movie marked watching.
            TestEnv.idleUntil(() -> Realm.getDefaultInstance().where(CachedMediaItem.class).equalTo("watching", true).findFirst() != null);
            launcher.findViewById(R.id.fab_add_banner_shows).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Idling delivers the start of MainActivity; its intent is then used to build the main
            // activity for the last screen.
            Intent main = Shadows.shadowOf(launcher).getNextStartedActivity();
            show(Robolectric.buildActivity(MainActivity.class, main).setup().get(), "main");
        } finally {
            env.stop();
        }
    }

    /** Lays the screen out, writes its PNG and prints its texts. */
    void show(Activity activity, String name) throws Exception {
        // The decor view covers the whole window, and the activity's simple name labels the
        // printed header.
        show(activity.getWindow().getDecorView(), name, activity.getClass().getSimpleName());
    }

    void show(View root, String name, String what) throws Exception {
        // Runs posted main-looper work first, so updates finish before the view is drawn and its
        // texts read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The bitmap matches the root's laid-out size; a root with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the fourth call, for pick-shows after intro, intro-last and sign-in, writes
        // target/screens/04-pick-shows.png.
        File out = new File(String.format("target/screens/%02d-%s.png", ++screens, name));
        // Creates target/screens when it is missing; the result is not checked, because an
        // existing folder also returns false.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== " + name + " (" + what + ") -> " + out);
        printTexts(root);
    }

    private static Fragment content(Activity activity) {
        // The onboarding activity swaps each step's fragment into this frame, so this returns the
        // current step.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.onboarding_content_frame);
    }

    private static int rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.start_up_shows_list);
        // Returns 0 while the list is not in the layout, so waits can poll this before the picker
        // appears.
        return list == null ? 0 : list.getChildCount();
    }

    /** Opens the row menu of the first listed item (row 0 is the list's blank header) and picks the item. */
    private static void pickFromMenu(Activity activity, int item) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.start_up_shows_list);
        // getChildAt counts only the row views attached to the list, so this needs at least two
        // laid-out rows.
        list.getChildAt(1).findViewById(R.id.item_with_ratings_settings_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the chosen item instead of tapping a row of a
        // popup.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dismissDialog() {
        // Only the most recent dialog is looked at; its message is read from android.R.id.message,
        // as an AlertDialog lays it out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            dialog.dismiss();
        }
    }

    private static Button findButton(View view, String text) {
        // Depth-first search that returns the first shown Button whose text equals the given text
        // exactly, so a button on a hidden page is never clicked.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Skips empty texts so only the words on screen are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
