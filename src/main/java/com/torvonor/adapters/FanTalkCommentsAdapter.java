/*
 * Lists the comments under a fan wall post, one row per FanTalkListItem showing name, text,
 * avatar, date text and an optional mood picture. Rows live in a vector that addPosts extends and
 * clear empties, with notifyDataSetChanged after each. getView binds rows by position through a
 * ViewHolder cached on recycled views.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.library.football.FanTalkListItem;
import com.torvonor.library.football.R;

import java.util.List;
import java.util.Vector;

public class FanTalkCommentsAdapter extends BaseAdapter {
    private LayoutInflater   inflater;
    private Vector<FanTalkListItem> wallPosts;
    Context context;
    
	public FanTalkCommentsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        wallPosts = new Vector<FanTalkListItem>();
        this.context=context;
    }

    public int getCount() {
        return wallPosts.size();
    }

    public FanTalkListItem getItem(int position) {
        return wallPosts.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they only identify an item until the list is cleared and refilled.
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fantalkcomments_item, null);
                    holder = new ViewHolder();
                    holder.displayName = (TextView) convertView.findViewById(R.id.display_name);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_pic);
                    holder.postText = (TextView) convertView.findViewById(R.id.post_text);
                    holder.moodPic = (ImageView) convertView.findViewById(R.id.mood_pic);
                    holder.dateTime = (TextView) convertView.findViewById(R.id.datetime);
                    convertView.setTag(holder);
        } else {
                    holder = (ViewHolder) convertView.getTag();
        }
        
        holder.displayName.setText(wallPosts.get(position).getDisplayName());
        holder.postText.setText(wallPosts.get(position).getPostText());
        // Visibility is reset on every bind because a recycled row may come from a comment with
        // the opposite setting; without this a row could stay GONE or VISIBLE from its previous
        // use.
        holder.moodPic.setVisibility(wallPosts.get(position).isMoodAvatarHidden() ? View.GONE : View.VISIBLE);
        // The bitmap is only set when the picture will show, so hidden rows skip the resource
        // decode; a hidden row keeps whatever bitmap it last had, unseen.
        if (!wallPosts.get(position).isMoodAvatarHidden()) {
            if (wallPosts.get(position).getMoodAvatar()!=null) {
                holder.moodPic.setImageBitmap(wallPosts.get(position).getMoodAvatar());	
            }
            else {
                holder.moodPic.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_happy));
            }            	
        }
        // The avatar always shows, using the bundled no_avatar drawable when the item has no
        // bitmap.
        if (wallPosts.get(position).getAvatar()!=null) {
            holder.avatar.setImageBitmap(wallPosts.get(position).getAvatar());	
        }
        else {
            holder.avatar.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_avatar));
        }
        holder.dateTime.setText(wallPosts.get(position).getDateTimeText());
        return convertView;
    }

    public void addPosts(List<FanTalkListItem> posts) {
        wallPosts.addAll(posts);
        notifyDataSetChanged();
    }
    
    public void clear() {
        wallPosts.clear();
        notifyDataSetChanged();
    }
    
    private static class ViewHolder {
        TextView displayName;
        ImageView avatar;
        ImageView moodPic;
        TextView postText;
        TextView dateTime;
    }

}
