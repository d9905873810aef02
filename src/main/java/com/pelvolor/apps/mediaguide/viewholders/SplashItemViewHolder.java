/*
 * Holds the views of one discover splash item: an image, title, overview text and two rating
 * labels, plus an untyped mediaObject. The views are found once in the constructor. Getters let
 * binding code fill them, and setters replace the stored references. The row registers this holder
 * as its click listener, but onClick has an empty body, so taps do nothing.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;

public class SplashItemViewHolder extends BaseViewHolder implements  View.OnClickListener {

  /**
   * Context passed to the constructor, kept so binding code can reach it through getContext.
   */
  private Context context;

  private ImageView imageView;

  private TextView title;

  private TextView overview;

  private TextView imdbRating;

  private TextView traktRating;

  /**
   * Untyped, so it accepts any model object, and code that reads it through getMediaObject must
   * cast it itself.
   */
  private Object mediaObject;

  public SplashItemViewHolder(View view, Context context) {
    super(view, context);
    view.setOnClickListener(this);

    this.context = context;
    imageView = (ImageView) view.findViewById(R.id.discover_splash_item_image);
    title = (TextView) view.findViewById(R.id.discover_splash_item_title);
    overview = (TextView) view.findViewById(R.id.discover_splash_item_overview);
    imdbRating = (TextView) view.findViewById(R.id.discover_splash_imdb_rating);
    traktRating = (TextView) view.findViewById(R.id.discover_splash_trakt_rating);
  }

  public Context getContext() {
    return context;
  }

  public ImageView getImageView() {
    return imageView;
  }

  public TextView getImdbRating() {
    return imdbRating;
  }

  public Object getMediaObject() {
    return mediaObject;
  }

  public TextView getOverview() {
    return overview;
  }

  public TextView getTitle() {
    return title;
  }

  public TextView getTraktRating() {
    return traktRating;
  }

  @Override
  public void onClick(View view) {
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setImageView(ImageView imageView) {
    this.imageView = imageView;
  }

  public void setImdbRating(TextView imdbRating) {
    this.imdbRating = imdbRating;
  }

  public void setMediaObject(Object mediaObject) {
    this.mediaObject = mediaObject;
  }

  public void setOverview(TextView overview) {
    this.overview = overview;
  }

  public void setTitle(TextView title) {
    this.title = title;
  }

  public void setTraktRating(TextView traktRating) {
    this.traktRating = traktRating;
  }
}
