/*
 * Holds the progress spinner of a loading row, found by id in the constructor; the setter replaces
 * the ProgressBar that the getter returns.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.pelvolor.apps.mediaguide.R;

public class SpinnerViewHolder extends BaseViewHolder {

  private ProgressBar spinner;

  public SpinnerViewHolder(View view, Context context) {
    super(view, context);

    spinner = (ProgressBar) view.findViewById(R.id.spinner);
  }

  public ProgressBar getSpinner() {
    return spinner;
  }

  public void setSpinner(ProgressBar spinner) {
    this.spinner = spinner;
  }
}
