/*
 * Supplies the navigation drawer's ListView rows from a list of NavDrawerItem. An item whose icon
 * is 0 is the watermark row. It gets its own view type and layout and shows only its title, while
 * every other item shows an icon and a title.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import models.NavDrawerItem;

import mt.org.ksu.ksu.R;

/**
 * The drawer's rows: icon and title, or the title alone for the watermark item (no icon).
 */
public class NavDrawerListAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater when getView builds a new row.
     */
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an icon row and type 1 is the watermark, and getItemViewType must stay below
        // this count. Because of this split, the ListView never hands a recycled watermark view to
        // an icon row, or the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An icon of 0 means no icon. For example, an item with icon 0 gets type 1 and the
        // watermark layout.
        return navDrawerItems.get(position).getIcon() == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem item = navDrawerItems.get(position);
        // A recycled convertView already has the layout for this position's type, so only a new
        // view chooses its layout here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(item.getIcon() == 0
                    ? R.layout.drawer_watermark_item : R.layout.drawer_list_item, parent, false);
        }
        // Skipped for the watermark row, whose layout is not looked up for the icon view.
        if (item.getIcon() != 0) {
            ((ImageView) convertView.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIcon());
        }
        ((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
        return convertView;
    }
}
