/*
 * Holds the views of a tip cell in a media list. The constructor finds the title, main text, close
 * button and OK button by id in the inflated view, after the superclass constructor runs. Callers
 * then use the getters to fill in text and attach click handling, and setMediaList stores the list
 * the cell belongs to.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;

import java.util.List;

public class TipViewHolder extends MediaCellViewHolder {
    private TextView titleText;
    private TextView mainText;
    private ImageButton topX;
    private Button okBtn;

    private List mediaList;

    public TextView getMainText() {
        return mainText;
    }

    public void setMainText(TextView mainText) {
        this.mainText = mainText;
    }

    public Button getOkBtn() {
        return okBtn;
    }

    public void setOkBtn(Button okBtn) {
        this.okBtn = okBtn;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    public ImageButton getTopX() {
        return topX;
    }

    public void setTopX(ImageButton topX) {
        this.topX = topX;
    }

    public void setMediaList(List mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Each view is looked up once here, so a getter returns null when the layout has no view with
     * that id.
     */
    public TipViewHolder(View view, Context ctx) {
        super(view, ctx);

        // Each cast assumes the id names that widget type; any other type throws
        // ClassCastException.
        titleText = (TextView) view.findViewById(R.id.tip_cell_title);
        mainText = (TextView) view.findViewById(R.id.tip_cell_main_text);
        topX = (ImageButton) view.findViewById(R.id.tip_cell_close_btn);
        okBtn = (Button) view.findViewById(R.id.tip_cell_ok_btn);

    }
}
