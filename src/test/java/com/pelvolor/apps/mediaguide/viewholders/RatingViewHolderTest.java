/*
 * Builds MainActivity under Robolectric and checks when the My Shows list includes a
 * RatingViewItem row and what that row's buttons do. Each test seeds MainActivity's preferences
 * through startedBefore and then calls openMyShows, which idles until the My Shows fragment is
 * resumed. The test then either scans the adapter rows or binds the row at index 3 and clicks its
 * buttons. Outcomes are read from the next intent Robolectric recorded and from the seenAskRating
 * flag in the activity's preferences.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.RatingViewItem;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.base.AdsTest;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/** The ask-for-rating card in My Shows: when it shows, the store page or the feedback e-mail, and no second ask. */
@RunWith(RobolectricTestRunner.class)
public class RatingViewHolderTest {
    /**
     * 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms, so a first start this far back lies one day beyond
     * five days.
     */
    private static final long SIX_DAYS = 6L * 24 * 60 * 60 * 1000;
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        AdsTest.storeWatchedShows(6);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** MainActivity's own preferences, as a user who started the app some time ago has them. */
    private static void startedBefore(int timesOpened, long firstStartAgo) {
        // Uses commit so the values are written before the next activity is built. "MainActivity"
        // is the file name Activity.getPreferences uses for MainActivity, which is why the tests
        // read seenAskRating back through main.getPreferences. START_FIVE_DAYS gets now minus
        // firstStartAgo, so SIX_DAYS places the first start six days back.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt(MediaGuideUtils.TIMES_APP_OPENED, timesOpened)
                .putLong(MediaGuideUtils.START_FIVE_DAYS, System.currentTimeMillis() - firstStartAgo)
                .commit();
    }

    private static MainActivity openMyShows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The null check comes first so isResumed is never called on a fragment that is not there
        // yet.
        TestEnv.idleUntil(() -> AdsTest.myShows(main) != null && AdsTest.myShows(main).isResumed());
        TestEnv.idleUntil(() -> true);
        return main;
    }

    private static boolean showsCard(MainActivity main) {
        // Looks at every row rather than one position, so it tells whether the card is anywhere in
        // the list; an empty adapter gives false.
        for (Object row : AdsTest.myShows(main).adapter.getAdapterData()) {
            if (row instanceof RatingViewItem) {
                return true;
            }
        }
        return false;
    }

    private static String message(View card) {
        return ((TextView) card.findViewById(R.id.askRatingMessageTxt)).getText().toString();
    }

    @Test
    public void theCardWaitsForFiveDaysAndASecondStart() {
        // Each case rewrites the preferences and builds a new activity: six days with no earlier
        // start gives no card, four starts with a first start just now gives none, and one start
        // six days back shows it.
        startedBefore(0, SIX_DAYS);
        assertFalse(showsCard(openMyShows()));
        startedBefore(4, 0);
        assertFalse(showsCard(openMyShows()));
        startedBefore(1, SIX_DAYS);
        assertTrue(showsCard(openMyShows()));
    }

    @Test
    public void enjoyingItOpensTheStorePageAndIsNotAskedAgain() {
        startedBefore(1, SIX_DAYS);
        MainActivity main = openMyShows();
        List<?> rows = AdsTest.myShows(main).adapter.getAdapterData();
        // With this seeded data the card sits at index 3, the row bindRow binds below.
        assertTrue(rows.get(3) instanceof RatingViewItem);
        View card = AdsTest.bindRow(main, 3);
        assertEquals(main.getString(R.string.enjoying_media_guide), message(card));

        // The same yes button is clicked twice: first it changes the question to the review
        // prompt, then it launches the store page.
        card.findViewById(R.id.askRatingYesBtn).performClick();
        assertEquals(main.getString(R.string.leave_review), message(card));
        card.findViewById(R.id.askRatingYesBtn).performClick();
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(main.getString(R.string.app_store_url), store.getDataString());

        // the list reloads after a sync and leaves the card out from now on
        TestEnv.idleUntil(() -> !showsCard(main));
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean("seenAskRating", false));
        // A fresh activity reads the saved flag, so the card stays out even though the start count
        // and age still qualify.
        assertFalse(showsCard(openMyShows()));
    }

    @Test
    public void notEnjoyingItOffersTheFeedbackEmail() {
        startedBefore(1, SIX_DAYS);
        MainActivity main = openMyShows();
        View card = AdsTest.bindRow(main, 3);

        // No turns the card into the e-mail offer; the following yes then opens a chooser wrapping
        // an ACTION_SEND intent.
        card.findViewById(R.id.askRatingNoBtn).performClick();
        assertEquals(main.getString(R.string.like_send_email), message(card));
        card.findViewById(R.id.askRatingYesBtn).performClick();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Arrays.asList("feedback@app.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(main.getString(R.string.not_enjoying), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The flag is set on this path as well, so either answer stops further asks.
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean("seenAskRating", false));
        TestEnv.idleUntil(() -> !showsCard(main));
    }
}
