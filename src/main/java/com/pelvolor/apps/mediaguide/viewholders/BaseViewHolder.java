package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;

/**
 * Common parent of the list cell holders; the cell menu comes from MediaCellViewHolder.
 */
public class BaseViewHolder extends MediaCellViewHolder {

    public BaseViewHolder(View itemView, Context context) {
        super(itemView, context);
    }
}
