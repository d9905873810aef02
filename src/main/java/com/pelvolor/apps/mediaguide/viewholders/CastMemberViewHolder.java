/*
 * Binds a cast-member row with a photo, character name and person name. On a row click it posts a
 * FilmographyFragment built for the stored personTraktId on the event bus. The adapter must call
 * setPersonTraktId before a click, or the default 0 is sent.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.filmography.FilmographyFragment;

public class CastMemberViewHolder extends BaseViewHolder implements  View.OnClickListener {

  private ImageView circleImageView;

  private TextView characterNameTxtView;

  private TextView personNameTxtView;

  private int personTraktId;

  private Context context;

  public CastMemberViewHolder(View view, Context context) {
    super(view, context);

    view.setOnClickListener(this);
    this.context = context;

    circleImageView = (ImageView) view.findViewById(R.id.cast_member_img);
    characterNameTxtView = (TextView) view.findViewById(R.id.character_name);
    personNameTxtView = (TextView) view.findViewById(R.id.character_realm_name);
  }

  public TextView getCharacterNameTxtView() {
    return characterNameTxtView;
  }

  public ImageView getCircleImageView() {
    return circleImageView;
  }

  public TextView getPersonNameTxtView() {
    return personNameTxtView;
  }

  public int getPersonTraktId() {
    return personTraktId;
  }

  /**
   * The fragment object itself is posted as the event, built from whatever id is stored at click
   * time.
   */
  @Override
  public void onClick(View view) {
    BusProvider.getInstance().post(FilmographyFragment.newInstance(personTraktId));
  }


  public void setPersonTraktId(int personTraktId) {
    this.personTraktId = personTraktId;
  }

}
