/*
 * Wraps a placeholder row; the constructor only hands its view and context to BaseViewHolder.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;

public class PlaceholderViewHolder extends BaseViewHolder {

    public PlaceholderViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

}
