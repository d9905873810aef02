/*
 * Wraps a footer row view; it looks up no child views and sets no listeners.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;

public class FooterViewHolder extends BaseViewHolder {

    public FooterViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

}
