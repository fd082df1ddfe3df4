/*
 * Shows news ListItem objects from an in-memory list, each row with a thumbnail, title,
 * description and source. addPosts appends batches and clear empties the list, both notifying the
 * view to redraw. getView reuses recycled rows through a ViewHolder stored in the tag and uses a
 * placeholder image or empty text for missing fields.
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

import com.torvonor.library.football.ListItem;
import com.torvonor.library.football.R;

import java.util.List;
import java.util.Vector;

public class NewsAdapter extends BaseAdapter
{
    private LayoutInflater  inflater;
    /**
     * Backing list in display order; positions given to getItem and getView index into it
     * directly.
     */
    private Vector<ListItem> newsListItems;
    private Context context;

    public NewsAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);

        newsListItems = new Vector<ListItem>();
        
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return newsListItems.size();
    }

    @Override
    public ListItem getItem(int position)
    {
        return newsListItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change across clear and re-add.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Child views are looked up only when a new row is inflated; recycled rows get them back
        // from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.news_item, null);

            holder = new ViewHolder();
            
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
            holder.newsDesc = (TextView) convertView.findViewById(R.id.news_description);
            holder.newsSource = (TextView) convertView.findViewById(R.id.news_source);

            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Both branches set every field, so a recycled row never shows the previous item's data.
        if (newsListItems.get(position).getThumbnail() != null)
        {
            holder.thumbnail.setImageBitmap(newsListItems.get(position).getThumbnail());
        }
        else
        {
            holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.unknown_thumb));
        }
        
        if (newsListItems.get(position).getTitle() != null)
        {
            holder.newsTitle.setText(Html.fromHtml(newsListItems.get(position).getTitle()));
        }
        else
        {
            holder.newsTitle.setText("");
        }

        if (newsListItems.get(position).getDescription() != null)
        {
            holder.newsDesc.setText(Html.fromHtml(newsListItems.get(position).getDescription()));
        }
        else
        {
            holder.newsDesc.setText("");
        }

        if (newsListItems.get(position).getNewsSource() != null)
        {
            // Concatenating with a String calls toString on the Spanned from Html.fromHtml, so
            // markup is decoded to plain text but styling is lost; "<b>Daily</b>" shows as "News
            // Source: Daily".
            holder.newsSource.setText("News Source: " + Html.fromHtml(newsListItems.get(position).getNewsSource()));
        }
        else
        {
            holder.newsSource.setText("");
        }

        
        return convertView;
    }
    
    public void addPosts(List<ListItem> newsListItems)
    {
        // Appends after the existing items without checking for duplicates.
        this.newsListItems.addAll(newsListItems);
        this.notifyDataSetChanged();
    }

    public void clear()
    {
        newsListItems.clear();
        this.notifyDataSetChanged();
    }

    private static class ViewHolder
    {
        ImageView thumbnail;
        TextView newsTitle;
        TextView newsDesc;
        TextView newsSource;
    }

}
