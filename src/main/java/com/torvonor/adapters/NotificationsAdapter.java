/*
 * Shows notification items from an in-memory list, each row with a type icon, an HTML title and a
 * publication date. addNotifications appends batches and clear empties the list, each followed by
 * notifyDataSetChanged, while getNotificationsArrayList returns the list itself. getView reuses
 * recycled rows through a ViewHolder kept in the tag and picks the icon from the item's type
 * string.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.library.football.NotificationsListItem;
import com.torvonor.library.football.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends BaseAdapter
{
    private LayoutInflater  inflater;
    /**
     * Initialised at declaration, so getCount returns zero before any batch is added.
     */
    private ArrayList<NotificationsListItem> notificationsListItems = new ArrayList<NotificationsListItem>();
    boolean showNewsItem = false;
    
    int notifications_title_index;
    int notifications_type_index;
    int notifications_datetime_index;

    Context context;

    public NotificationsAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);

        this.context = context;
    }

    @Override
    public int getCount()
    {
        return notificationsListItems.size();
    }

    @Override
    public NotificationsListItem getItem(int position)
    {
        return notificationsListItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it shifts when the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // New rows are inflated and their child views cached in the tag; recycled rows read the
        // cached views instead.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.notifications_item, null);

            holder = new ViewHolder();
            
            holder.notificationType = (ImageView) convertView.findViewById(R.id.notification_image);
            holder.notificationTitle = (TextView) convertView.findViewById(R.id.notification_title);
            holder.notificationTitleDatetime = (TextView) convertView.findViewById(R.id.datetime);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The type must be non-null. "fantalk" gets the comment icon, and goal, yellowcard and
        // redcard get their event icons; any other type clears the icon.
        if (notificationsListItems.get(position).getType().equals("fantalk"))
        {
            holder.notificationType.setImageResource(R.drawable.comment_icon);
        }
        else
        {
            if (notificationsListItems.get(position).getType().equals("goal"))
            {
                holder.notificationType.setImageResource(R.drawable.goal);
            }
            else
            {
                if (notificationsListItems.get(position).getType().equals("yellowcard"))
                {
                    holder.notificationType.setImageResource(R.drawable.yellowcard);
                }
                else
                {
                    if (notificationsListItems.get(position).getType().equals("redcard"))
                    {
                        holder.notificationType.setImageResource(R.drawable.redcard);
                    }
                    else
                    {
                        // Clearing matters for recycled rows, which would otherwise keep the icon
                        // of an earlier item.
                        holder.notificationType.setImageDrawable(null);
                    }
                }
            }
        }
        
       
        // The title is parsed as HTML, so tags and entities render as styled text.
        holder.notificationTitle.setText(Html.fromHtml(notificationsListItems.get(position).getTitle()));
        // The date string is shown as stored, without formatting.
        holder.notificationTitleDatetime.setText(notificationsListItems.get(position).getPubDate());

        return convertView;
    }
    
    public void addNotifications(List<NotificationsListItem> notificationsListItems)
    {
        this.notificationsListItems.addAll(notificationsListItems);
        this.notifyDataSetChanged();
    }
    
    public ArrayList<NotificationsListItem> getNotificationsArrayList()
    {
        // Returns the adapter's own list, not a copy, so edits made through it are seen by
        // getCount and getView, but the list only redraws after a later notifyDataSetChanged.
        return notificationsListItems;
    }

    public void clear()
    {
        // Empties the same list that getNotificationsArrayList hands out.
        notificationsListItems.clear();
        this.notifyDataSetChanged();
    }

    private static class ViewHolder
    {
        ImageView notificationType;
        TextView notificationTitle;
        TextView notificationTitleDatetime;
    }

}
