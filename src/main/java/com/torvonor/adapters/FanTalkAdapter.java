/*
 * Shows a growing list of fan wall posts, one row per FanTalkListItem with name, text, comment and
 * wave counts, a mood picture and an avatar. addPosts appends batches to the end of the vector and
 * clear empties it, each followed by notifyDataSetChanged so the list redraws. getView binds rows
 * by position through a ViewHolder cached on recycled row views. Item ids are simply positions, so
 * they restart from zero after clear and a refill.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.library.football.FanTalkListItem;
import com.torvonor.library.football.R;

import java.util.List;
import java.util.Vector;

public class FanTalkAdapter extends BaseAdapter {
    private LayoutInflater   inflater;
    /**
     * Backing store for every row; the positions used by getItem, getItemId and getView index
     * straight into it.
     */
    private Vector<FanTalkListItem> wallPosts;
    Context context;
    
    


	public FanTalkAdapter(Context context) {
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
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fantalk_item, null);
                    holder = new ViewHolder();
                    holder.displayName = (TextView) convertView.findViewById(R.id.display_name);
                    holder.postText = (TextView) convertView.findViewById(R.id.post_text);
                    holder.moodPic = (ImageView) convertView.findViewById(R.id.mood_pic);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_pic);
                    holder.numberOfComments = (TextView) convertView.findViewById(R.id.comments_number);
                    holder.adminLinkButton = (Button) convertView.findViewById(R.id.adminlink_btn);
                    holder.footerInfo = (LinearLayout) convertView.findViewById(R.id.footer_info);
                    holder.waves = (TextView) convertView.findViewById(R.id.waves_number);
                    convertView.setTag(holder);
        } else {
                    holder = (ViewHolder) convertView.getTag();
        }
        
        holder.displayName.setText(wallPosts.get(position).getDisplayName());
        holder.waves.setText(wallPosts.get(position).getWaves());
        // Only posts whose user link id is exactly "1" and that are flagged as links get the admin
        // link button in place of the footer; footerInfo goes INVISIBLE rather than GONE, so it
        // still takes up its space.
        if (wallPosts.get(position).getUserLnkId().equals("1") && wallPosts.get(position).isLink()) {
            holder.adminLinkButton.setVisibility(View.VISIBLE);
        	holder.footerInfo.setVisibility(View.INVISIBLE);
        	// The button's view id becomes the row position; the holder keeps a direct reference,
        	// so later binds still reach the button even though its id no longer matches
        	// R.id.adminlink_btn. The other branch leaves the id as it was.
        	holder.adminLinkButton.setId(position);
        }
        else {
            holder.adminLinkButton.setVisibility(View.GONE);
        	holder.footerInfo.setVisibility(View.VISIBLE);
        }
        holder.postText.setText(wallPosts.get(position).getPostText());
        holder.numberOfComments.setText(wallPosts.get(position).getNumberOfComments());
        
        // Both image views are set on every bind, falling back to bundled drawables decoded on
        // each call, so a recycled row never shows a previous post's pictures.
        if (wallPosts.get(position).getMoodAvatar()!=null) {
            holder.moodPic.setImageBitmap(wallPosts.get(position).getMoodAvatar());	
        }
        else {
            holder.moodPic.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_happy));
        }
        
        if (wallPosts.get(position).getAvatar()!=null) {
            holder.avatar.setImageBitmap(wallPosts.get(position).getAvatar());	
        }
        else {
            holder.avatar.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_avatar));
        }

        return convertView;
    }

    public void addPosts(List<FanTalkListItem> posts) {
        // New posts go after the existing ones, so rows already shown keep their positions.
        wallPosts.addAll(posts);
        notifyDataSetChanged();
    }
    
    public void clear() {
        wallPosts.clear();
        notifyDataSetChanged();
    }
    
    private static class ViewHolder {
        TextView displayName;
        LinearLayout footerInfo;
        ImageView moodPic;
        ImageView avatar;
        TextView postText;
        TextView numberOfComments;
        TextView waves;
        Button adminLinkButton;
        
    }

}
