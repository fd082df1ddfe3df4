/*
 * Shows a league table, one row per LeagueTableListItem, in one of two layouts chosen by the
 * orientation given at construction. The compact portrait row shows position, name, wins, draws,
 * losses, played total and logo; the landscape row adds form, games played, goals scored and
 * against, and goal difference. setLeagueTableData swaps in the rows together with a team id, and
 * getView highlights the row whose team id matches. Rows are bound through a ViewHolder cached on
 * recycled views.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.helpers.HttpHelper;
import com.torvonor.library.football.LeagueTableListItem;
import com.torvonor.library.football.R;

import java.util.ArrayList;

public class LeagueTableAdapter extends BaseAdapter {
    private LayoutInflater   inflater;
    private ArrayList<LeagueTableListItem> tableArrayList = new ArrayList<LeagueTableListItem>();
    /**
     * Null until setLeagueTableData runs; equals against null is false, so no row is highlighted
     * then.
     */
    private String teamId;

    /**
     * Fixed for the adapter's lifetime, and both inflation and binding test it, so every recycled
     * row already has the layout and holder fields the binding branch expects. Only
     * Surface.ROTATION_0 counts as portrait; the other three rotations all get the landscape row.
     */
    private int orientation;
	
	/**
	 * Only the context's inflater and the orientation are kept.
	 */
	public LeagueTableAdapter(HttpHelper.RequestListener requestListener, Context context, int orientation) {
        inflater = LayoutInflater.from(context);
    	this.orientation=orientation;
    }

    public int getCount() {
        return tableArrayList==null ? 0 : tableArrayList.size();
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
    		
    		// 0 selects the compact portrait row, anything else the full landscape row
    		if (orientation==Surface.ROTATION_0) {
        		convertView = inflater.inflate(R.layout.leaguetable_portrait_item, null);
        		holder = new ViewHolder();
                // In portrait the holder's form, games played, goals and goal difference fields
                // stay null, and the portrait binding branch never touches them.
                holder.background = (LinearLayout) convertView.findViewById(R.id.background);
                holder.position = (TextView) convertView.findViewById(R.id.position);
                holder.teamName = (TextView) convertView.findViewById(R.id.teamname);
                holder.overallW = (TextView) convertView.findViewById(R.id.overall_w);
                holder.overallD = (TextView) convertView.findViewById(R.id.overall_d);
                holder.overallL = (TextView) convertView.findViewById(R.id.overall_l);
                holder.totalP = (TextView) convertView.findViewById(R.id.total_p);
                holder.teamLogo = (ImageView) convertView.findViewById(R.id.logo);
    		}
    		else {
    	    	convertView = inflater.inflate(R.layout.leaguetable_landscape_item, null);
    	        holder = new ViewHolder();
    	        holder.background = (LinearLayout) convertView.findViewById(R.id.background);
    	        holder.position = (TextView) convertView.findViewById(R.id.position);
    	        holder.teamName = (TextView) convertView.findViewById(R.id.teamname);
    	        holder.form = (TextView) convertView.findViewById(R.id.form);
    	        holder.overallGP = (TextView) convertView.findViewById(R.id.overall_gp);
                holder.overallW = (TextView) convertView.findViewById(R.id.overall_w);
                holder.overallD = (TextView) convertView.findViewById(R.id.overall_d);
                holder.overallL = (TextView) convertView.findViewById(R.id.overall_l);
                holder.overallGS = (TextView) convertView.findViewById(R.id.overall_gs);
                holder.overallGA = (TextView) convertView.findViewById(R.id.overall_ga);
                holder.totalGD = (TextView) convertView.findViewById(R.id.total_gd);
                holder.totalP = (TextView) convertView.findViewById(R.id.total_p);
                holder.teamLogo = (ImageView) convertView.findViewById(R.id.logo);    			
    		}
    		convertView.setTag(holder);
        } else {
                    holder = (ViewHolder) convertView.getTag();
        }
    	
    	// The background is set in both branches on every bind, so a recycled row never keeps the
    	// highlight of the team it showed before; the matched team gets one opaque ARGB colour and
    	// all others another.
    	if (orientation==Surface.ROTATION_0) {
    		// getTeamId is called on each item and compared to teamId, so each item needs a
    		// non-null team id; a null teamId simply matches no row.
    		if (tableArrayList.get(position).getTeamId().equals(teamId)) {
                holder.background.setBackgroundColor(0xffb3d9ff);
    		}
    		else {
                holder.background.setBackgroundColor(0xffefefef);    			
    		}
    		
            // The same seven portrait fields are rebound on every call, overwriting whatever a
            // recycled row showed.
            holder.position.setText(tableArrayList.get(position).getPosition());
            holder.teamName.setText(tableArrayList.get(position).getTeamName());
            holder.overallW.setText(tableArrayList.get(position).getOverallWon());
            holder.overallD.setText(tableArrayList.get(position).getOverallDrawn());
            holder.overallL.setText(tableArrayList.get(position).getOverallLost());
            holder.totalP.setText(tableArrayList.get(position).getTotalPlayed());
            holder.teamLogo.setImageBitmap(tableArrayList.get(position).getEmblem());
    	}
    	else {
    		if (tableArrayList.get(position).getTeamId().equals(teamId)) {
                holder.background.setBackgroundColor(0xffb3d9ff);
    		}
    		else {
                holder.background.setBackgroundColor(0xffefefef);    			
    		}
    		
            holder.position.setText(tableArrayList.get(position).getPosition());
            holder.teamName.setText(tableArrayList.get(position).getTeamName());
            // Only the landscape row has these columns: form, games played, goals scored, goals
            // against and goal difference.
            holder.form.setText(tableArrayList.get(position).getForm());
            holder.overallGP.setText(tableArrayList.get(position).getOverallGp());
            		
            holder.overallW.setText(tableArrayList.get(position).getOverallWon());
            holder.overallD.setText(tableArrayList.get(position).getOverallDrawn());
            holder.overallL.setText(tableArrayList.get(position).getOverallLost());
            holder.overallGS.setText(tableArrayList.get(position).getOverallGs());
            holder.overallGA.setText(tableArrayList.get(position).getOverallGa());
            holder.totalGD.setText(tableArrayList.get(position).getTotalGd());
            holder.totalP.setText(tableArrayList.get(position).getTotalPlayed());
            holder.teamLogo.setImageBitmap(tableArrayList.get(position).getEmblem());    		
    	}
    	
        return convertView;
    }

    
    /**
     * Both values are stored before notifyDataSetChanged, so the redraw sees the new rows and the
     * new highlight together; the caller's list object itself is kept.
     */
    public void setLeagueTableData(ArrayList<LeagueTableListItem> tableArrayList,String teamId){
    	this.teamId=teamId;
    	this.tableArrayList=tableArrayList;
    	
    	notifyDataSetChanged();
    		
    }
    
    
    /**
     * Shared by both layouts; which fields are filled depends on the orientation branch that
     * inflated the row.
     */
    private static class ViewHolder {
	    LinearLayout background;
        TextView position;
        TextView teamName;
        TextView form;
        TextView overallGP;
        TextView overallW;
        TextView overallD;
        TextView overallL;
        TextView overallGS;
        TextView overallGA;
        TextView totalGD;
        TextView totalP;
	    ImageView teamLogo;
    }
    

}
