/*
 * Wraps a section header row and exposes its title TextView, found by id in the constructor, for
 * binding code to set.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;

public class HeaderViewHolder extends BaseViewHolder{

    private TextView headerText;

    public HeaderViewHolder(View itemView, Context context) {
        super(itemView, context);
        headerText = (TextView) itemView.findViewById(R.id.header_title);
    }

    public TextView getHeaderText() {
        return headerText;
    }

    /**
     * Replaces the reference only; the row's layout is unchanged.
     */
    public void setHeaderText(TextView headerText) {
        this.headerText = headerText;
    }

}
