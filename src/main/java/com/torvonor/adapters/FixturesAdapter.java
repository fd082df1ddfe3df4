/*
 * Lists upcoming fixtures, one row per FixtureGameListItem with category, date, time, both teams
 * with their emblems, and each team's form line. setFixturesData swaps in a new list and clear
 * empties the current one, each followed by notifyDataSetChanged. getView reads every field by
 * position and binds it through a ViewHolder cached on recycled rows, overwriting each view so no
 * recycled row keeps old data.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.library.football.FixtureGameListItem;
import com.torvonor.library.football.R;

import java.util.ArrayList;

public class FixturesAdapter extends BaseAdapter {
    private LayoutInflater   inflater;
    /**
     * Starts as an empty list so the adapter can be attached before data arrives; setFixturesData
     * may replace it with null, which getCount reports as zero rows.
     */
    private ArrayList<FixtureGameListItem> fixturesArrayList = new ArrayList<FixtureGameListItem>();
    
    private Context context;

	public FixturesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    public int getCount() {
        return fixturesArrayList==null ? 0 : fixturesArrayList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
    	ViewHolder holder;
    	if (convertView == null) {
    		// Inflated with a null parent, so the root's layout parameters from the XML are not
    		// applied; the holder is built once here and reused for every later bind of this view.
    		convertView = inflater.inflate(R.layout.fixtures_item, null);
            holder = new ViewHolder();
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.matchdate = (TextView) convertView.findViewById(R.id.matchdate);
            holder.matchtime = (TextView) convertView.findViewById(R.id.matchtime);
            holder.localteamLogo = (ImageView) convertView.findViewById(R.id.localteam_logo);
            holder.localteam = (TextView) convertView.findViewById(R.id.localteam);
            holder.visitorteamLogo = (ImageView) convertView.findViewById(R.id.visitorteam_logo);
            holder.visitorteam = (TextView) convertView.findViewById(R.id.visitorteam);
            holder.localteamForm = (TextView) convertView.findViewById(R.id.localteam_form);
            holder.visitorteamForm = (TextView) convertView.findViewById(R.id.visitorteam_form);
            convertView.setTag(holder);
        } else {
                    holder = (ViewHolder) convertView.getTag();
        }
        
        holder.category.setText(fixturesArrayList.get(position).getCategory());

        holder.matchdate.setText(fixturesArrayList.get(position).getMatchDate());
        holder.matchtime.setText(fixturesArrayList.get(position).getMatchTime());
        // Emblems are set on every bind with no fallback, so the row shows exactly the bitmap the
        // item holds.
        holder.localteamLogo.setImageBitmap(fixturesArrayList.get(position).getLocalEmblem());
        holder.localteam.setText(fixturesArrayList.get(position).getLocalTeam());
        holder.visitorteamLogo.setImageBitmap(fixturesArrayList.get(position).getVisitorEmblem());
        holder.visitorteam.setText(fixturesArrayList.get(position).getVisitorTeam());
        
        // A team with form gets the localized form label, a space, then its form string, so a form
        // of "WWDLW" appears right after the label; a null form shows the no_form string instead,
        // and both branches set text so recycled rows are overwritten.
        if (fixturesArrayList.get(position).getLocalTeamForm()!=null) {
            holder.localteamForm.setText(context.getString(R.string.form)+" "+fixturesArrayList.get(position).getLocalTeamForm());
        }
        else {
            holder.localteamForm.setText(context.getString(R.string.no_form));
        }
        if (fixturesArrayList.get(position).getVisitorTeamForm()!=null) {
            holder.visitorteamForm.setText(context.getString(R.string.form)+" "+fixturesArrayList.get(position).getVisitorTeamForm());
        }
        else {
            holder.visitorteamForm.setText(context.getString(R.string.no_form));
        }
        
        return convertView;
    }

    
    public void setFixturesData(ArrayList<FixtureGameListItem> fixturesArrayList){
    	// Keeps the caller's list object itself, so a later clear empties the caller's list too.
    	this.fixturesArrayList=fixturesArrayList;
    	notifyDataSetChanged();    		
    }
    
    public void clear(){
    	// Empties whichever list is current, including one handed over by setFixturesData.
    	fixturesArrayList.clear();
    	notifyDataSetChanged();
    }
    
    
    private static class ViewHolder {
        TextView category;
        TextView matchdate;
        TextView matchtime;
        ImageView localteamLogo;
        TextView localteam;
        ImageView visitorteamLogo;
        TextView visitorteam;
        TextView localteamForm;
        TextView visitorteamForm;
    }
    

}
