/*
 * Renders a news feed where an entry with a stipend value becomes a stipend card and every other
 * entry a news card, decided by getItemViewType for both inflation and binding. News cards show a
 * date prefix from the post date, the title or a fixed album message, and a Picasso image whose
 * sizing depends on the post type. Tapping a news card opens the post on the Facebook website;
 * taps on stipend cards do nothing.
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

import java.util.ArrayList;
import java.util.Calendar;

import models.News;

import mt.org.ksu.ksu.R;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder>{

    private final int STIPEND_CARD = 0;
    private final int NEWS_CARD = 1;
    /**
     * The initial empty list is replaced by the constructor's argument, which the adapter then
     * uses directly.
     */
    private ArrayList<News> newsArrayList = new ArrayList<>();
    private Context context;

    public NewsAdapter(Context context, ArrayList<News> newsArrayList){
        this.context = context;
        this.newsArrayList = newsArrayList;
    }

    @Override
    public int getItemCount() {
        return newsArrayList.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        NewsViewHolder viewHolder;

        // STIPEND_CARD inflates card_stipend; any other type, including NEWS_CARD, uses news_item.
        if (viewType == STIPEND_CARD){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_stipend, viewGroup, false);
            viewHolder = new NewsViewHolder(view);
        }
        else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item, viewGroup, false);
            viewHolder = new NewsViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder newsViewHolder, int i) {
        News news = newsArrayList.get(i);
        // Stipend cards bind only the stipend text; title, date and image are handled only for
        // news cards.
        if (getItemViewType(i) == STIPEND_CARD){
            newsViewHolder.stipendText.setText(news.getStipend());
        }
        else if (getItemViewType(i) == NEWS_CARD) {
            // Set news title
            // Set news date
            String newsTitle;

            // Check if news has no title
            if (news.getTitle() == null){
                // Set pre defined text
                newsTitle = "New photo album uploaded to KSU Facebook page. Tap on the post to check it out...";
            }
            else {
                // Set existing news title
                newsTitle = news.getTitle();
            }

            // Get news date
            Calendar calendar = Calendar.getInstance();
            // News cards need a non-null date, since Calendar.setTime throws on null.
            calendar.setTime(news.getDate());

            // Get the date of the month
            int dayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
            String month;

            // Get the month
            String[]months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
                    "Sep", "Oct", "Nov", "Dec"};
            int mon = calendar.get(Calendar.MONTH);
            // Calendar.MONTH runs 0 to 11, so it indexes the array directly.
            month = months[mon];

            // Get the day of the week
            String dayOfTheWeek;
            String[]days = { "Sun", "Mon", "Tue", "Wed", "Thurs", "Fri", "Sat" };
            int dow = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
            dayOfTheWeek = days[dow-1];

            // Concatenate date and title
            newsTitle = dayOfTheWeek+", "+month+" "+dayOfTheMonth+" - "+newsTitle;

            // A post on Wednesday 5 March titled "Exam results" reads "Wed, Mar 5 - Exam results".
            newsViewHolder.textView.setText(newsTitle);

            Picasso.with(context).load(news.getImage()).into(newsViewHolder.imageView);

            // Check if news card is a shared story
            if (news.getType().equals("shared_story")){
                // set image scale type to center_crop
                newsViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Set news card image height
                newsViewHolder.imageView.getLayoutParams().height = (int) context.getResources()
                        .getDimension(R.dimen.shared_story_image_height);

                // Shared stories get a fixed size from dimension resources; getDimension returns
                // pixels as a float, truncated here to int.
                newsViewHolder.imageView.getLayoutParams().width = (int) context.getResources()
                        .getDimension(R.dimen.shared_story_image_width);

                newsViewHolder.imageView.getHeight();
            } else {
                // A recycled card may have shown a shared story: back to news_item's own image.
                newsViewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                newsViewHolder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                newsViewHolder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        News news = newsArrayList.get(position);
        // Any non-null stipend makes a stipend card, even if the entry also has a title or image.
        return (news.getStipend() != null) ? STIPEND_CARD : NEWS_CARD;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView stipendText;
        ImageView imageView;
        TextView textView;

        public NewsViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            stipendText = (TextView) view.findViewById(R.id.stipend_text);
            imageView = (ImageView) view.findViewById(R.id.news_image);
            textView = (TextView) view.findViewById(R.id.news_title);
        }

        @Override
        public void onClick(View v) {
            // Stipend cards have no post to open, so only entries without a stipend react to a
            // tap.
            if (newsArrayList.get(getPosition()).getStipend() == null){
                Intent fbIntent = getOpenFacebookIntent(context, newsArrayList.get(getPosition()).getId());
                context.startActivity(fbIntent);
            }
        }
    }

    public Intent getOpenFacebookIntent(Context context, String id) {
        Intent fbIntent;
        // Always opens the post's page in the browser
        fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
        return fbIntent;
    }
}
