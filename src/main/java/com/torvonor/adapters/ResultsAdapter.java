/*
 * Feeds a list view with match results, one row per ResultsGameListItem, each showing category,
 * date, time, both teams' emblems, names and goals, and a status line. Data arrives through
 * setResultsData, which swaps in a copy of the caller's list and asks the view to redraw; clear
 * empties it. getView reuses recycled rows through a ViewHolder stored as the row's tag. It also
 * rewrites the raw status string into localized text, using checkGameStatus to test the status
 * against whole-string patterns.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.helpers.HttpHelper;
import com.torvonor.library.football.R;
import com.torvonor.library.football.ResultsGameListItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until setResultsData is called; setResultsData then
	 * replaces this reference with a new list.
	 */
	private ArrayList<ResultsGameListItem> resultsArrayList = new ArrayList<ResultsGameListItem>();
	private Context context;
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated, not
	 * each time it is redrawn while scrolling.
	 */
	private static class ViewHolder {
		TextView category;
		TextView matchdate;
		TextView matchtime;
		ImageView localteamLogo;
		TextView localteam;
		TextView localteamgoals;
		ImageView visitorteamLogo;
		TextView visitorteam;
		TextView visitorteamgoals;
		TextView status;
	}

	public ResultsAdapter(HttpHelper.RequestListener requestListener, Context context){
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return resultsArrayList == null ? 0 : resultsArrayList.size();
	}

	@Override
	public Object getItem(int index) {
		return resultsArrayList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled row is available: inflate results_item, look up its
		// children once and attach the holder as the tag; otherwise the holder from that earlier
		// inflation is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.results_item, null);

			holder = new ViewHolder();

			holder.category = (TextView)convertView.findViewById(R.id.category);
			holder.matchdate = (TextView)convertView.findViewById(R.id.matchdate);
			holder.matchtime = (TextView)convertView.findViewById(R.id.matchtime);
			holder.localteamLogo = (ImageView)convertView.findViewById(R.id.localteam_logo);
			holder.localteam = (TextView)convertView.findViewById(R.id.localteam);
			holder.localteamgoals = (TextView)convertView.findViewById(R.id.localteamgoals);
			holder.visitorteamLogo = (ImageView)convertView.findViewById(R.id.visitorteam_logo);
			holder.visitorteam = (TextView)convertView.findViewById(R.id.visitorteam);
			holder.visitorteamgoals = (TextView)convertView.findViewById(R.id.visitorteamgoals);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			
			convertView.setTag(holder);
      
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.category.setText(resultsArrayList.get(index).getCategory());
		holder.matchdate.setText(resultsArrayList.get(index).getMatchDate());
		holder.matchtime.setText(resultsArrayList.get(index).getMatchTime());
		holder.localteamLogo.setImageBitmap(resultsArrayList.get(index).getLocalEmblem());
		holder.localteam.setText(resultsArrayList.get(index).getLocalTeam());
		holder.localteamgoals.setText(resultsArrayList.get(index).getLocalTeamGoals());
		holder.visitorteamLogo.setImageBitmap(resultsArrayList.get(index).getVisitorEmblem());
		holder.visitorteam.setText(resultsArrayList.get(index).getVisitorTeam());
		holder.visitorteamgoals.setText(resultsArrayList.get(index).getVisitorTeamGoals());
		
		// The raw status must not be null, since it goes to a regex matcher and is compared with
		// equals; a status matched by none of the branches below is shown unchanged.
		String status = resultsArrayList.get(index).getStatus();
		
		// The countdown pattern is tested first because a value like "2h 15m" also starts with
		// digits and would otherwise be caught by the minutes-played pattern. For "2h 15m" the two
		// find calls yield "2" and "15", giving kick_off_in, " 2", hours, " 15", minutes.
		if (checkGameStatus(status,"(\\d+h )(\\d+m)")){
			Pattern intsOnly = Pattern.compile("(\\d+)");

			Matcher makeMatch = intsOnly.matcher(status);
			makeMatch.find();
			String hrs = makeMatch.group();

			makeMatch.find();
			String min = makeMatch.group();
			status = context.getString(R.string.kick_off_in) + " " + hrs + context.getString(R.string.hours) + " " + min + context.getString(R.string.minutes);
		}else if (checkGameStatus(status, "(\\d+).*")){
			status = status + " " + context.getString(R.string.minutes_played);
		}
		else if (status.equals("AET")){
			status = context.getString(R.string.after_extra_time);
		}
		else if (status.equals("Pen.")){
			// For shootouts the item's penalty counts are appended: local 4 and visitor 3 give the
			// penalties string followed by " (4-3)".
			status = context.getString(R.string.penalties) + " (" + resultsArrayList.get(index).getLocalPenalties() + "-" + resultsArrayList.get(index).getVisitorPenalties() + ")";
		}
		
		else if (status.equals("Full Time")){
			status = context.getString(R.string.full_time);
		}
		
		else if (status.equals("Postponed")){
			status = context.getString(R.string.postponed);
		}
		
		else if (status.equals("Half Time")){
			status = context.getString(R.string.half_time);
		}
		
		else if (status.equals("Cancl.")){
			status = "Cancelled";
		}
		
		else if (status.equals("ET")){
			status = "Extra Time";
		}
		
		holder.status.setText(status);

		return convertView;

	}
	
	/**
	 * Returns true only if the entire status matches the pattern, because matches() ignores the
	 * earlier find and tests the whole input; "2h 15m" passes the countdown pattern but "2h 15m
	 * extra" does not.
	 */
	public boolean checkGameStatus(String status, String stringPattern){
		Pattern p = Pattern.compile(stringPattern);
		Matcher m = p.matcher(status);
		m.find();
			
		return (m.matches());
	}

	public void setResultsData(ArrayList<ResultsGameListItem> resultsGameListItems){

		// The old list is emptied before the reference is replaced, so any list returned earlier
		// by getResultsArrayList becomes empty. The adapter then keeps a shallow copy: later
		// changes to the caller's list do not appear, but the item objects are shared.
		this.resultsArrayList.clear();
		this.resultsArrayList = (ArrayList<ResultsGameListItem>) resultsGameListItems.clone();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list; changes made through it do not reach the view until
	 * notifyDataSetChanged is called.
	 */
	public ArrayList<ResultsGameListItem> getResultsArrayList(){
	    return resultsArrayList;
}
	
	/**
	 * Empties the list and notifies the view.
	 */
	public void clear(){
		resultsArrayList.clear();
		notifyDataSetChanged();
	}

}
