/*
 * Shows the events of one match, such as goals and cards, from a database Cursor, one row per
 * cursor row. setResultsData must be called first: it supplies the cursor and the home and away
 * team names used in row text, re-runs the query and refreshes the view. getView moves the cursor
 * to the requested position. It then reads event type, team, player, minute and running score by
 * column name and picks a message and icon for each event type.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.library.football.R;

public class ResultsGameDetailsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Cursor resultsCursor;

	Context context;
	
    /**
     * These are the column names the cursor must provide; getView looks up type, minute, team,
     * player and result with getColumnIndexOrThrow, which throws if a column is missing.
     */
    public static final String KEY_EVENT_EVENT_ID = "event_event_id";
    public static final String KEY_EVENT_MINUTE = "event_minute";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_TEAM = "event_team";
    public static final String KEY_EVENT_PLAYER = "event_player";
    public static final String KEY_EVENT_RESULT = "event_result";
    public static final String KEY_EVENT_PLAYER_ID = "event_player_id";
    public static final String KEY_EVENT_LNK_ID = "event_lnk_id";
    
    /**
     * Display names set by setResultsData and placed after "for" in goal and card messages.
     */
    String localteam;
    String visitorteam;
	
    int event_type_index;
	int event_minute_index;
	int event_team_index;
	int event_player_index;
	int event_result_index;
	
	private static class ViewHolder {
        TextView eventText;
        ImageView eventImage;
        TextView player;
        TextView minute;
        TextView score;
	}
	
	public ResultsGameDetailsAdapter(Context context){
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// This is zero until a cursor is supplied, so the list requests no rows and getView never
		// reaches a null cursor.
		return resultsCursor == null ? 0 : resultsCursor.getCount();	
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than row data; callers that need event fields must
		// read the cursor.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
	    // The cursor must be positioned first: every getString below reads the current row, so
	    // without this a row would show whichever event the cursor last pointed at.
	    resultsCursor.moveToPosition(position);
	    
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.resultsgamedetails_item, null);

            holder = new ViewHolder();
            
            holder.eventText = (TextView)convertView.findViewById(R.id.eventText);
            holder.eventImage = (ImageView)convertView.findViewById(R.id.eventImage);
            holder.player = (TextView)convertView.findViewById(R.id.player);
            holder.minute = (TextView)convertView.findViewById(R.id.minute);
            holder.score = (TextView)convertView.findViewById(R.id.score);

            convertView.setTag(holder);
      
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Column indexes are resolved by name for each row, so this code does not depend on the
        // column order of the query.
        int event_type_index = resultsCursor.getColumnIndexOrThrow(KEY_EVENT_TYPE);
        int event_minute_index = resultsCursor.getColumnIndexOrThrow(KEY_EVENT_MINUTE);
        int event_team_index = resultsCursor.getColumnIndexOrThrow(KEY_EVENT_TEAM);
        int event_player_index = resultsCursor.getColumnIndexOrThrow(KEY_EVENT_PLAYER);
        int event_result_index = resultsCursor.getColumnIndexOrThrow(KEY_EVENT_RESULT);
	
		if (resultsCursor.getString(event_type_index).equals("goal")){
			// Only the exact team value "visitorteam" selects the away name; any other value is
			// credited to localteam.
			if (resultsCursor.getString(event_team_index).equals("visitorteam")){
				holder.eventText.setText(context.getString(R.string.goal) + " for " + visitorteam);
			}else{
				holder.eventText.setText(context.getString(R.string.goal) + " for " + localteam);
			}
			holder.player.setText(resultsCursor.getString(event_player_index));
			holder.eventImage.setImageResource(R.drawable.goal);
		}
		
		else if (resultsCursor.getString(event_type_index).equals("yellowcard")){
			if (resultsCursor.getString(event_team_index).equals("visitorteam")){
				holder.eventText.setText("Yellow Card for " + visitorteam);
			}else{
				holder.eventText.setText("Yellow Card for " + localteam);
			}
			holder.player.setText(resultsCursor.getString(event_player_index));
			holder.eventImage.setImageResource(R.drawable.yellowcard);
		}
		
		else if (resultsCursor.getString(event_type_index).equals("redcard")){
			if (resultsCursor.getString(event_team_index).equals("visitorteam")){
				holder.eventText.setText("Red Card for " + visitorteam);
			}else{
				holder.eventText.setText("Red Card for " + localteam);
			}
			holder.player.setText(resultsCursor.getString(event_player_index));
			holder.eventImage.setImageResource(R.drawable.redcard);
		}
		
		else{
			// Unknown event types blank the text, player and icon so a recycled row does not keep
			// the previous event's content; minute and score are still set below.
			holder.eventText.setText("");
			holder.player.setText("");
			holder.eventImage.setImageDrawable(null);
		}
		
		holder.minute.setText(resultsCursor.getString(event_minute_index));
		
		// An empty result string means no score to show; otherwise a result such as "2-1" makes
		// the row read the score_after_event string followed by " 2-1".
		if (!resultsCursor.getString(event_result_index).equals("")){
			holder.score.setText(context.getString(R.string.score_after_event) + " " + resultsCursor.getString(event_result_index));
		}else{
			holder.score.setText("");
		}

		return convertView;
	}
	
	public void setResultsData(Cursor resultsDataCursor, String localteamTemp, String visitorteamTemp){
		localteam = localteamTemp;
		visitorteam = visitorteamTemp;
		resultsCursor = resultsDataCursor;
		// requery re-runs the cursor's query, so the rows reflect current data before the view is
		// told to redraw.
		resultsCursor.requery();
	    notifyDataSetChanged();	
	}
	
	/**
	 * This does not empty the list: the cursor is kept and re-queried, so the rows show whatever
	 * its query now returns. Before any cursor is set it does nothing.
	 */
	public void clear(){
		if (resultsCursor != null){
			resultsCursor.requery();
		    notifyDataSetChanged();	
		}
	}

}
