/*
 * Binds a list of QuickWatchItem rows to a RecyclerView using one cell layout. Rows with a season
 * number of -1 are indented and show an episode number, and other rows sit flush left.
 * onBindViewHolder styles each row and stores the bound item and its season number in the holder,
 * which the click listeners read at click time. Checkbox taps post the bound item on the event
 * bus, and caret taps post a SeasonEvent whose number is negated when the item is showing
 * children.
 */
package com.pelvolor.apps.mediaguide.quickwatch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.SeasonEvent;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;

import java.util.List;

public class QuickWatchedAdapter extends RecyclerView.Adapter<QuickWatchedAdapter.QuickWatchedViewHolder> {
    private List<QuickWatchItem> listOfItems;
    private Context context;

    public class QuickWatchedViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView episodeNum;
        public CheckBox checkBox;
        public RelativeLayout mainView;
        public ImageView downCarrot;
        public ImageView upCarrot;
        /**
         * Copied from the item at bind time; the caret listener may flip its sign.
         */
        public int seasonNum;
        /**
         * The item currently bound, read by both listeners when clicked.
         */
        public QuickWatchItem quickWatchedObj;

        public QuickWatchedViewHolder(final View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.quick_watch_title);
            episodeNum = (TextView) itemView.findViewById(R.id.quick_watch_title_episode_num);
            mainView = (RelativeLayout) itemView.findViewById(R.id.quick_watch_cell_main);
            downCarrot = (ImageView) itemView.findViewById(R.id.quick_watch_down_carrot);
            downCarrot.setOnClickListener(carrotClicks);
            upCarrot = (ImageView) itemView.findViewById(R.id.quick_watch_up_carrot);
            upCarrot.setOnClickListener(carrotClicks);
            checkBox = (CheckBox) itemView.findViewById(R.id.quick_watch_check_box);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole item is posted, not the checkbox's new checked state.
                    BusProvider.getInstance().post(quickWatchedObj);
                }
            });
        }

        /**
         * One listener serves both carets, so up and down post the same event.
         */
        View.OnClickListener carrotClicks = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A season 2 row that is showing children posts -2, and a collapsed one posts 2.
                // The holder field is flipped in place, and the next bind restores it from the
                // item.
                if (quickWatchedObj.isShowingChildren()) {
                    seasonNum = seasonNum * -1;
                }

                BusProvider.getInstance().post(new SeasonEvent(seasonNum));
            }
        };
    }

    /**
     * Leaves the list and context unset.
     */
    public QuickWatchedAdapter(){
    }

    public QuickWatchedAdapter(List<QuickWatchItem> listOfItems, Context con) {
        this.listOfItems = listOfItems;
        context = con;
    }

    @Override
    public QuickWatchedAdapter.QuickWatchedViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_watched_cell, parent, false);

        return new QuickWatchedAdapter.QuickWatchedViewHolder(v);
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(QuickWatchedViewHolder holder, int position) {
        // The cast holds because mainView's layout params are RecyclerView.LayoutParams.
        RecyclerView.LayoutParams marginLayoutParams = (RecyclerView.LayoutParams) holder.mainView.getLayoutParams();

        // The margin and episode number are set in both branches because recycled holders carry
        // values over from their previous row.
        if (listOfItems.get(position).getSeasonNum() != -1) {
            marginLayoutParams.leftMargin = DisplayUtils.dpToPx(context, 0);
            holder.episodeNum.setVisibility(View.GONE);
        } else {
            marginLayoutParams.leftMargin = DisplayUtils.dpToPx(context, 10);
            holder.episodeNum.setVisibility(View.VISIBLE);
            holder.episodeNum.setText(listOfItems.get(position).getEpisodeNum() + ") ");
        }
        holder.mainView.setLayoutParams(marginLayoutParams);

        holder.title.setText(listOfItems.get(position).getTitle());
        // Expandable rows show the down caret when collapsed and the up caret when expanded. Rows
        // without children hide both, with the down caret INVISIBLE so it keeps its layout space.
        if (listOfItems.get(position).isHasChildren()) {
            if (!listOfItems.get(position).isShowingChildren()) {
                holder.upCarrot.setVisibility(View.GONE);
                holder.downCarrot.setVisibility(View.VISIBLE);
            } else {
                holder.upCarrot.setVisibility(View.VISIBLE);
                holder.downCarrot.setVisibility(View.GONE);
            }
        } else {
            holder.downCarrot.setVisibility(View.INVISIBLE);
            holder.upCarrot.setVisibility(View.GONE);
        }

        // Holder fields are refreshed last so the listeners act on the item that is now bound.
        holder.checkBox.setChecked(listOfItems.get(position).isChecked());
        holder.seasonNum = listOfItems.get(position).getSeasonNum();
        holder.quickWatchedObj = listOfItems.get(position);
    }

    // return size of dataset
    @Override
    public int getItemCount() {
        return listOfItems.size();
    }
}
