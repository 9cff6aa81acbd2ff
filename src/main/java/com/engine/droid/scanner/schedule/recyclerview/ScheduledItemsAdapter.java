/*
 * Shows stored ScheduledItem entries in a RecyclerView. Each row gets an alternating blue
 * background, its time as HH:mm and seven day labels coloured by whether that day is on. The row's
 * delete button removes the item from storage on a background task, from the backing list and from
 * the alarm manager, then redraws the whole list.
 */
package com.engine.droid.scanner.schedule.recyclerview;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.ScheduledItemController;
import com.engine.droid.scanner.schedule.ScheduleHandler;

import java.util.List;

public class ScheduledItemsAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * The caller's list is kept by reference, so rows removed by the delete button also disappear
     * from it.
     */
    private List<ScheduledItem> objects;

    public ScheduledItemsAdapter(List<ScheduledItem> objects) {
        this.objects = objects;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.scheduled_event_list_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScheduledItem oneItem = objects.get(position);
        // Even positions get one blue and odd positions the other, which gives the striped look.
        holder.container.setBackgroundColor(holder.container.getContext().getResources().getColor(position % 2 == 0 ? R.color.blue_4394FD : R.color.blue_3D6AFF));

        String time;
        String hours, minutes;
        hours = String.valueOf(oneItem.getHours());
        // Pads to two digits, so 9 hours and 5 minutes show as "09:05".
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        minutes = String.valueOf(oneItem.getMinutes());
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        time = hours.concat(":").concat(minutes);
        holder.time.setText(time);

        int fontColor;

        // Enabled days are white and others grey; getDays() must not be longer than the seven
        // labels in holder.days.
        for (int i = 0; i < oneItem.getDays().length; i++) {
            fontColor = oneItem.getDay(i) ? R.color.white : R.color.gray_A1A2A4;
            holder.days[i].setTextColor(holder.container.getContext().getResources().getColor(fontColor));
        }


        // oneItem is captured at bind time, so the click removes that object rather than whatever
        // sits at this position later. The storage delete runs in the background, while list
        // removal, alarm cancelling and the refresh happen at once.
        holder.delete.setOnClickListener((view) -> {
            new DeleteItemTask(oneItem.getId()).execute();
            objects.remove(oneItem);
            ScheduleHandler.removeAlarm(oneItem);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return objects == null ? 0 : objects.size();
    }

    /**
     * Runs the storage delete off the main thread; failures are only printed, and the row has
     * already left the list either way.
     */
    private static class DeleteItemTask extends AsyncTask<Void, Void, Void> {
        private int id;

        private DeleteItemTask(int id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ScheduledItemController.getInstance().deleteItemById(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
