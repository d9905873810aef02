/*
 * Shows one person's header details and a list of their shows and movies. newInstance stores the
 * person's trakt id in the arguments, and onCreate reads it back. onCreateView binds the views and
 * sets up the RecyclerView over filmographyList. It then fills the header from the Person record
 * in the inherited realm and starts a TraktSyncTask. The reply comes back as a MessageEvent on the
 * Otto bus, which the fragment listens to between onResume and onPause. gotFilmography resolves
 * the returned ids against Realm and groups the records under headers.
 */
package com.pelvolor.apps.mediaguide.filmography;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.ListHeader;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.base.MediaBaseFragment;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.Person;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FilmographyFragment extends MediaBaseFragment {
    private static final String TRAKT_PERSON_ARG = "personTraktId";

    /**
     * Holds the rows shown by the adapter: ListHeader entries followed by TvShow or
     * CachedMediaItem records. gotFilmography and loadAdapter refill this same list object and
     * then notify the adapter.
     */
    private List filmographyList;
    private int personTraktId;
    private ImageView filmograhpyImage;
    private ImageView filmographyImageBg;

    private TextView personAgeTextView, personNameTextview,
            personBornTextView;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RecyclerView recyclerView;
    private MediaAdapter adapter;

    public FilmographyFragment(){}

    /**
     * Retrieve the Filmography of the actor from the api.
     */
    private void getFilmography(){
        // fragmentBundle carries the GET_FILMOGRAPHY code, which gotFilmography later matches
        // against the event's message code. traktParams carries the request values: the person id
        // as a string and a fixed "shows" type.
        Bundle fragmentBundle = new Bundle();
        Bundle traktParams = new Bundle();
        traktParams.putString("traktId", String.valueOf(personTraktId));
        traktParams.putString("type", "shows");
        fragmentBundle.putInt("runWhat", MediaGuideUtils.GET_FILMOGRAPHY);

        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()), fragmentBundle, traktParams);
    }

    public static FilmographyFragment newInstance(int personTraktId) {
        FilmographyFragment fragment = new FilmographyFragment();
        Bundle args = new Bundle();
        args.putInt(TRAKT_PERSON_ARG, personTraktId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Calculates the age of a person by their birth year, month
     *
     * @param birthdayArray birthyday array containing [0] as year, [1] as month and [2] as day
     * @return age of the person as an int
     */
    public int calculateAge(String[] birthdayArray){
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to compare it with the one-based month in
        // the birthday string.
        int currentMonth = c.get(Calendar.MONTH) + 1;

        int birthyearInt = Integer.valueOf(birthdayArray[0]);
        int monthInt = Integer.valueOf(birthdayArray[1]);

        // Only year and month are used, and the day is ignored. For example, a birthday of 1980-07
        // checked in March 2024 gives 44, then 43 because month 3 is before month 7. In the birth
        // month itself no year is subtracted.
        int resultInt = currentYear - birthyearInt;

        if(currentMonth < monthInt)
            resultInt = resultInt - 1;

        return resultInt;
    }

    @Subscribe
    public void gotFilmography(MessageEvent messageEvent) {
        // Every MessageEvent posted on the bus reaches this handler, so events carrying other task
        // codes are skipped here.
        if(messageEvent.getMsgSent() != MediaGuideUtils.GET_FILMOGRAPHY)
            return;

        // The list is cleared before the checks below, so a reply with no ids, or one that arrives
        // while the fragment is not added, leaves the list empty.
        filmographyList.clear();

        List showList = new ArrayList();
        List moviesList = new ArrayList();

        if(isAdded() && messageEvent.getBundle() != null && messageEvent.getBundle().getIntegerArrayList("filmography") != null
                && messageEvent.getBundle().getIntegerArrayList("filmography").size() > 0){
            for(Integer traktId : messageEvent.getBundle().getIntegerArrayList("filmography")){
                // Each id is tried first as a TvShow and then as a CachedMediaItem. Ids found in
                // neither table are dropped.
                TvShow show = realm.where(TvShow.class)
                        .equalTo("traktId", traktId)
                        .findFirst();

                if(show != null) {
                    showList.add(show);
                    continue;
                }



                CachedMediaItem movie;
                movie = realm.where(CachedMediaItem.class)
                        .equalTo("traktId", traktId)
                        .findFirst();

                if(movie != null)
                    moviesList.add(movie);
            }

            //add list headers, then add all the movies/shows
            if(showList.size() > 0) {
                // Each header is inserted at index 0 of its group, and shows are added before
                // movies. For example, ids [5, 9], where 5 is a show and 9 a movie, give [Shows
                // header, show 5, Movies header, movie 9]. An empty group gets no header.
                showList.add(0, new ListHeader(getString(R.string.shows)));

                filmographyList.addAll(showList);
            }

            if(moviesList.size() > 0) {
                moviesList.add(0, new ListHeader(getString(R.string.movies)));
                filmographyList.addAll(moviesList);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void loadAdapter(){
        RealmResults realmResults = realm.where(TvShow.class).findAll();
        // Appends the first ten TvShow records stored in Realm, in query order.
        for(int i = 0; i < 10; i++){
            filmographyList.add(realmResults.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Load the person's details into the header views.
     */
    public void loadPersonInfo(){
        Person person = realm.where(Person.class).equalTo("traktId", personTraktId).findFirst();

        // The placeholder and error drawables follow the theme flag, so the dark or light filler
        // image appears while the photo loads or if it fails.
        Glide.with(getActivity())
                .load(person.getImageUrl())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light)
                .error(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image : R.drawable.thumb_filler_light_no_image)
                .dontAnimate()
                .into(filmograhpyImage);

        collapsingToolbarLayout.setTitle(person.getName() == null ? "" : person.getName());

        // The birthday is split on "-" and read as year, month, day. The text becomes the
        // formatted date followed by the age in parentheses, for example "… (43)".
        if(person.getBirthday() != null && !person.getBirthday().isEmpty()) {
            String[] birthday = person.getBirthday().split("-");
            personAgeTextView.setText(DateUtils.formatFromYearMonthDay(Integer.valueOf(birthday[0]),
                    Integer.valueOf(birthday[1]), Integer.valueOf(birthday[2])) + " (" + calculateAge(birthday) + ")");
        }

        personBornTextView.setText(person.getBirthplace() == null ? "" : person.getBirthplace());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here, before onCreateView hands it to MediaAdapter.
        filmographyList = new ArrayList();

        if(getArguments() != null)
            personTraktId = getArguments().getInt(TRAKT_PERSON_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filmography, container, false);
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        filmograhpyImage = (ImageView) view.findViewById(R.id.filmography_top_imageview);
        filmographyImageBg = (ImageView) view.findViewById(R.id.filmography_background_imageview);
        personAgeTextView = (TextView) view.findViewById(R.id.person_age_textview);
        personBornTextView = (TextView) view.findViewById(R.id.person_born_textview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new MediaAdapter(filmographyList, getActivity(), R.layout.fragment_filmography, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.filmography_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The header is filled from data already in Realm, while getFilmography fetches the list
        // asynchronously.
        loadPersonInfo();
        getFilmography();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops bus events reaching gotFilmography while the fragment is paused. It
        // pairs with the register call in onResume.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }
}
