/*
 * Holds the views of a native ad row: image, title, description, call-to-action text and an
 * ad-choices container. The views are looked up once in the constructor, along with a NativeAd
 * that is set by setAdData. Binding code reads the views through the getters. Clicks on the row
 * reach onClick, whose body is empty.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.R;

public class AdViewHolder extends BaseViewHolder implements  View.OnClickListener{

  private ImageView adImageView;

  private TextView adDescription;

  private TextView adTitle;

  private TextView callToAction;

  private LinearLayout adChoicesView;

  /**
   * Null until setAdData is called; the holder never loads an ad on its own.
   */
  private NativeAd adData;

  public AdViewHolder(View view, Context context) {
    super(view, context);
    view.setOnClickListener(this);

    adImageView = (ImageView) view.findViewById(R.id.ad_image);
    adDescription = (TextView) view.findViewById(R.id.ad_description);
    adTitle = (TextView) view.findViewById(R.id.ad_title);
    callToAction = (TextView) view.findViewById(R.id.call_to_action_text);
    adChoicesView = (LinearLayout) view.findViewById(R.id.ad_choices_view);
  }

  public LinearLayout getAdChoicesView() {
    return adChoicesView;
  }

  public NativeAd getAdData() {
    return adData;
  }

  public TextView getAdDescription() {
    return adDescription;
  }

  public ImageView getAdImageView() {
    return adImageView;
  }

  public TextView getAdTitle() {
    return adTitle;
  }

  public TextView getCallToAction() {
    return callToAction;
  }

  @Override
  public void onClick(View view) {

  }

  public void setAdChoicesView(LinearLayout adChoicesView) {
    this.adChoicesView = adChoicesView;
  }

  public void setAdData(NativeAd adData) {
    this.adData = adData;
  }

  public void setCallToAction(TextView callToAction) {
    this.callToAction = callToAction;
  }
}
