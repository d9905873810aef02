/*
 * Opens MainActivity, clicks the changelog menu item, and waits until the dialog fragment tagged
 * "changelog" is added. It then searches the dialog's view tree for the ChangeLogRecyclerView and
 * waits until its adapter holds two items. Both items are bound by hand and their joined texts are
 * checked for the version and its note.
 */
package com.pelvolor.apps.mediaguide.dialog;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

/** The changelog dialog from the main menu, filled from raw/changelog.xml. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLogDialogTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Collects the texts of all TextViews depth-first, each followed by "|". A row holding "1.0"
     * and a note gives "1.0|note|"; other views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Returns the first ChangeLogRecyclerView found depth-first, or null when the tree has none.
     */
    private static ChangeLogRecyclerView findList(View view) {
        if (view instanceof ChangeLogRecyclerView) {
            return (ChangeLogRecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChangeLogRecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMenuShowsTheChangelog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idleUntil(() -> true);
        Shadows.shadowOf(main).clickMenuItem(R.id.main_menu_changelog);
        TestEnv.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("changelog") != null);

        ChangeLogDialog dialog = (ChangeLogDialog) main.getSupportFragmentManager().findFragmentByTag("changelog");
        assertTrue(dialog.getDialog().isShowing());
        ChangeLogRecyclerView list = findList(dialog.getDialog().getWindow().getDecorView());
        // The adapter is filled from the XML asynchronously, so the looper is idled until both
        // items are present.
        TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        RecyclerView.Adapter adapter = list.getAdapter();
        String rows = "";
        for (int i = 0; i < 2; i++) {
            // Each of the two items is created for its view type and bound by hand, as the list
            // would do.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows += texts(holder.itemView);
        }
        assertTrue(rows, rows.contains("1.0"));
        assertTrue(rows, rows.contains("Track your TV shows and movies, synced with Trakt."));
    }
}
