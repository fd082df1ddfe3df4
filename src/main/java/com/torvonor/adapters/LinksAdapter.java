/*
 * Supplies a list view with rows built from in-memory ListItem objects, each showing a thumbnail,
 * a title and a description. addPosts appends a batch and clear empties the list, and both notify
 * the view so it asks again for getCount and getView. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, and uses a placeholder image or empty text for any missing
 * field.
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

public class LinksAdapter extends BaseAdapter
{
    private LayoutInflater  inflater;
    /**
     * Backing list in display order; positions given to getItem and getView index straight into
     * it, so they must be below getCount.
     */
    private Vector<ListItem> linksListItems;
    int news_title;
    int news_desc;
    int news_link;
    int news_pub_date;
    Context context;

    public LinksAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);

        linksListItems = new Vector<ListItem>();
        
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return linksListItems.size();
    }

    @Override
    public ListItem getItem(int position)
    {
        return linksListItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it shifts when items are cleared and re-added.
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
            convertView = inflater.inflate(R.layout.links_item, null);

            holder = new ViewHolder();
            
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.linksTitle = (TextView) convertView.findViewById(R.id.links_title);
            holder.linksDesc = (TextView) convertView.findViewById(R.id.links_desc);

            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Each field is set on both branches, so a recycled row never keeps the image or text of
        // its previous item.
        if (linksListItems.get(position).getThumbnail() != null)
        {
            holder.thumbnail.setImageBitmap(linksListItems.get(position).getThumbnail());
        }
        else
        {
            holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.unknown_thumb));
        }
        
        if (linksListItems.get(position).getTitle() != null)
        {
            // Html.fromHtml turns tags and entities in the title into styled display text.
            holder.linksTitle.setText(Html.fromHtml(linksListItems.get(position).getTitle()));
        }
        else
        {
            holder.linksTitle.setText("");
        }

        if (linksListItems.get(position).getDescription() != null)
        {
            holder.linksDesc.setText(Html.fromHtml(linksListItems.get(position).getDescription()));
        }
        else
        {
            holder.linksDesc.setText("");
        }


        
        return convertView;
    }
    
    public void addPosts(List<ListItem> linksListItems)
    {
        // New items go after the existing ones; duplicates are not checked.
        this.linksListItems.addAll(linksListItems);
        this.notifyDataSetChanged();
    }

    public void clear()
    {
        linksListItems.clear();
        this.notifyDataSetChanged();
    }

    private static class ViewHolder
    {
        ImageView thumbnail;
        TextView linksTitle;
        TextView linksDesc;
    }

}
