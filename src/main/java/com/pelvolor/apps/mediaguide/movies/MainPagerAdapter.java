/*
 * Supplies the tab fragments for a ViewPager by matching each tab title against string resources.
 * The watched tab shows a sign-in page unless Realm holds an AuthToken whose token_type is
 * "bearer", ignoring case. changeTabTitleValues swaps the titles and notifies the pager;
 * getItemPosition then marks sign-in pages for rebuilding and keeps every other page, so getItem
 * can return the signed-in fragment.
 */
package com.pelvolor.apps.mediaguide.movies;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.SignInButtonFragment;
import com.pelvolor.apps.mediaguide.TabFragment;
import com.pelvolor.apps.mediaguide.episodes.MyShowsFragment;
import com.pelvolor.apps.mediaguide.model.AuthToken;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence[] titles;
    Context context;

    public MainPagerAdapter(FragmentManager fm, CharSequence[] titles, Context context) {
        super(fm);

        this.titles = titles;
        this.context = context;
    }

    /**
     * Opens the default Realm only for this query and closes it before returning. getItem reads
     * only the size of the result.
     */
    private RealmResults<AuthToken> checkOauth() {
        RealmResults<AuthToken> results;
        Realm realm = Realm.getDefaultInstance();
        results = realm.where(AuthToken.class).equalTo("token_type", "bearer", Case.INSENSITIVE).findAll();
        realm.close();
        return results;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void changeTabTitleValues(CharSequence[] newTitles) {
        titles = newTitles;
        // Triggers getItemPosition, which keeps existing fragments and replaces sign-in pages.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("jdoe", "the viewPagerAdapter is at position " + position);
        // A tab is chosen by title text rather than by index, so the order of the titles array
        // sets each page's position. A title that matches none of the resources yields null.
        if (titles[position].equals(context.getString(R.string.watched_tab_title))) {
            if (checkOauth().size() == 0) {
                return SignInButtonFragment.newInstance(String.valueOf(position));
            }
            return MyMoviesFragment.newInstance();
        }

        if (titles[position].equals(context.getString(R.string.discover_tab_title))) {
            return DiscoverMoviesFragment.newInstance(String.valueOf(position), "2");
        }
        if (titles[position].equals(context.getString(R.string.in_theaters_tab_title))) {
            return InTheatersFragment.newInstance(String.valueOf(position), "2");
        }

        if (titles[position].equals(context.getString(R.string.coming_soon_tab_title))) {
            return ComingSoonFragment.newInstance(String.valueOf(position), "2");
        }

        if (titles[position].equals(context.getString(R.string.dvd))) {
            return DvdFragment.newInstance(String.valueOf(position), "2");
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        String number = null;
        if (object instanceof MyShowsFragment) {
            MyShowsFragment f = (MyShowsFragment) object;
            f.getArguments().getCharSequence("title_identifier");
            number = f.getArguments().getString("position");
        } else if (object instanceof TabFragment) {
            TabFragment f = (TabFragment) object;
            f.getArguments().getCharSequence("title_identifier");
            number = f.getArguments().getString("position");
        } else if (object instanceof SignInButtonFragment) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }

        return POSITION_UNCHANGED;
    }
}
