/*
 * Lists events in a RecyclerView with header rows mixed in: an entry counts as a header when its
 * image, date and Facebook id are all null, and getItemViewType applies that test for both
 * inflation and binding. Event rows get a Picasso image, the name and a short day-and-month label
 * from the event date. Tapping an event opens it in the Facebook app when its package is found, or
 * on the Facebook website otherwise.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

import models.Event;

import mt.org.ksu.ksu.R;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

    private Context context;
    private List<Event> eventList;

    /**
     * Header and event view types; onCreateViewHolder falls back to the event layout for any other
     * value.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_EVENT = 1;

    public EventsAdapter(Context context, List<Event> eventList){
        this.context = context;
        this.eventList = eventList;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EventViewHolder eventViewHolder;
        switch (viewType){
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.event_header, parent, false);
                eventViewHolder = new EventViewHolder(headerView);
                break;
            case TYPE_EVENT:
                View eventView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
                eventViewHolder = new EventViewHolder(eventView);
                break;
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item,parent,false);
                eventViewHolder = new EventViewHolder(view);
        }
        return eventViewHolder;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {

        // Headers bind only the name, since their entries carry no image or date.
        if (getItemViewType(position) == TYPE_HEADER){
            Event header = eventList.get(position);
            holder.eventName.setText(header.getName());
        }

        else {
            // Bind normal event
            Event event = eventList.get(position);

            // Set event image
            Picasso.with(context).load(event.getImage().getUrl()).into(holder.eventImage);

            // Set event name
            holder.eventName.setText(event.getName());

            // Create new calendar instance
            Calendar calendar = Calendar.getInstance();

            // Set calendar to event data instance
            calendar.setTime(event.getDate());

            // Get the date of the month
            int dayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
            String month;

            // Get the month
            String[]months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
                    "Sep", "Oct", "Nov", "Dec"};
            // Calendar.MONTH is zero-based and matches the array index: an event on 5 March gives
            // 2, so the label reads "5 Mar", taken in the device's default time zone.
            int mon = calendar.get(Calendar.MONTH);
            month = months[mon];

            // Set event date
            holder.eventDate.setText(dayOfTheMonth+" "+month);
        }
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // All three fields must be null for a header; an entry with any one set is treated and
        // bound as an event.
        if (eventList.get(position).getImage() == null
                && eventList.get(position).getDate() == null
                && eventList.get(position).getFacebookId() == null){
            return TYPE_HEADER;
        }
        else {
            return TYPE_EVENT;
        }
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * Headers reuse this holder, so eventDate and eventImage are only bound for event rows.
         */
        TextView eventName, eventDate;
        ImageView eventImage;

        public EventViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            eventName = (TextView) itemView.findViewById(R.id.event_name);
            eventDate = (TextView) itemView.findViewById(R.id.event_date);
            eventImage = (ImageView) itemView.findViewById(R.id.event_image);
        }

        @Override
        public void onClick(View v) {
            // Header rows have all three fields null and so do nothing when tapped; any other row
            // starts the Facebook intent for its id.
            if (eventList.get(getPosition()).getImage() != null || eventList.get(getPosition()).getDate() != null
                    || eventList.get(getPosition()).getFacebookId() != null){
                String objectId = eventList.get(getPosition()).getFacebookId();
                v.getContext().startActivity(getOpenFacebookIntent(v.getContext(), objectId));
            }
        }

        public Intent getOpenFacebookIntent(Context context, String id) {
            Intent intent;
            try {
                // getPackageInfo throws when the Facebook app package is absent, which routes
                // control to the catch block and the web link.
                context.getPackageManager()
                        .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://event/" + id)); //Trys to make intent with FB's URI
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)); //catches and opens a url to the desired page
            }
            return intent;
        }
    }
}
