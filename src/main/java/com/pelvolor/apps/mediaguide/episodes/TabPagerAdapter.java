/*
 * Supplies the pages of a tab pager, picking each page's fragment by comparing its title with
 * localized tab-title strings. The my shows, progress and calendar pages need a stored bearer
 * AuthToken and fall back to a sign-in page without one. Discover needs no token, and an
 * unrecognised title yields null. changeTabTitleValues swaps the titles and notifies, and
 * getItemPosition then makes the pager rebuild only sign-in pages.
 */
package com.pelvolor.apps.mediaguide.episodes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.SignInButtonFragment;
import com.pelvolor.apps.mediaguide.TabFragment;
import com.pelvolor.apps.mediaguide.model.AuthToken;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence titles[];
    Context context;

    public TabPagerAdapter(FragmentManager fm, CharSequence mTitles[], Context applicationContext) {
        super(fm);
        this.titles = mTitles;
        context = applicationContext;
    }

    private RealmResults<AuthToken> checkOauth() {
        Realm realm = Realm.getDefaultInstance();

        // Matches the token_type "bearer" in any letter case; callers use only the size of the
        // result.
        RealmResults<AuthToken> authList = realm.where(AuthToken.class).equalTo("token_type", "bearer", Case.INSENSITIVE).findAll();

        // Always be sure to close the realm instance
        realm.close();
        return authList;
    }

    /**
     * notifyDataSetChanged makes the pager call getItemPosition for each live page, and getCount
     * follows the new array's length.
     */
    public void changeTabTitleValues(CharSequence mTitles[]) {
        this.titles = mTitles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Titles must be the same localized resource strings for these equality checks to match.
        if (titles[position].equals(context.getString(R.string.my_shows_tab_title))) {
            if (checkOauth().size() != 0) {
                return MyShowsFragment.newInstance(String.valueOf(position));
            }
        } else if (titles[position].equals(context.getString(R.string.discover_tab_title))) {
            return DiscoverShowsFragment.newInstance(String.valueOf(position));
        } else if (titles[position].equals(context.getString(R.string.progress_tab_title))) {
            if (checkOauth().size() != 0) {
                return ProgressShowsFragment.newInstance(String.valueOf(position));
            }
        } else if (titles[position].equals(context.getString(R.string.calendar_tab_title))){
            if (checkOauth().size() != 0) {
                return CalendarFragment.newInstance(String.valueOf(position), "2");
            }
        } else {
            return null;
        }

        // Reached when a token-guarded tab finds no bearer token.
        return SignInButtonFragment.newInstance(String.valueOf(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getItemPosition(Object object) {
        Bundle arguments;
        if (object instanceof MyShowsFragment) {
            MyShowsFragment tabFragment = (MyShowsFragment) object;
            tabFragment.getArguments().getCharSequence("title_identifier");
            arguments = tabFragment.getArguments();
        } else if (object instanceof TabFragment) {
            TabFragment tabFragment = (TabFragment) object;
            tabFragment.getArguments().getCharSequence("title_identifier");
            arguments = tabFragment.getArguments();
        } else if (object instanceof SignInButtonFragment) {
            // POSITION_NONE makes the pager destroy this page and call getItem again, so after
            // sign-in the tab can turn into its real fragment.
            return POSITION_NONE;
        } else {
            // Any other page object is kept in place.
            return POSITION_UNCHANGED;
        }

        // Every page is reported with the same result
        return POSITION_UNCHANGED;
    }
}
