/*
 * Caches the views of one scheduled-item row for ScheduledItemsAdapter: the row container used for
 * the background, the time label, the delete icon and seven day labels. The fields are
 * package-private so that the adapter can set them directly.
 */
package com.engine.droid.scanner.schedule.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvator.security.suite.R;

public class ViewHolder extends RecyclerView.ViewHolder {
    View container;
    TextView time;
    TextView[] days;
    ImageView delete;
    public ViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        time  = itemView.findViewById(R.id.scheduled_event_list_item_time_tv);
        delete = itemView.findViewById(R.id.scheduled_event_list_item_delete_iv);

        // days[0] to days[6] run Sunday to Saturday, matching the ScheduledItem day indexes the
        // adapter uses to colour them.
        days = new TextView[7];
        days[0] = itemView.findViewById(R.id.scheduled_event_list_item_sunday_tv);
        days[1] = itemView.findViewById(R.id.scheduled_event_list_item_monday_tv);
        days[2] = itemView.findViewById(R.id.scheduled_event_list_item_tuesday_tv);
        days[3] = itemView.findViewById(R.id.scheduled_event_list_item_wednesday_tv);
        days[4] = itemView.findViewById(R.id.scheduled_event_list_item_thursday_tv);
        days[5] = itemView.findViewById(R.id.scheduled_event_list_item_friday_tv);
        days[6] = itemView.findViewById(R.id.scheduled_event_list_item_saturday_tv);
    }
}
