/*
 * Lists the events of one match from a cursor: for each row an event line with an icon and player
 * for goals and cards, the minute, and the score after the event. setResultsData supplies the
 * cursor together with the local and visitor team names used in the event text, then requeries and
 * notifies the list. getView moves the cursor to the row, resolves column indexes by name and
 * fills a recycled ViewHolder.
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

public class LiveResultsGameDetailsAdapter extends BaseAdapter
{
    private LayoutInflater  inflater;

    int event_type_index;
    int event_minute_index;
    int event_team_index;
    int event_player_index;
    int event_result_index;
    
    /**
     * Team names shown after "for" in the event text; set only through setResultsData.
     */
    String localteam;
    String visitorteam;
    
    Cursor resultsCursor;
    Context context;

    public LiveResultsGameDetailsAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // Zero rows until a cursor has been set.
        return (resultsCursor == null) ? 0 : resultsCursor.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the row; event data must be read from the cursor.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Column reads below use the current row, so the cursor is positioned first.
        resultsCursor.moveToPosition(position);
        final ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.resultsgamedetails_item, null);

            holder = new ViewHolder();
            
            holder.eventText = (TextView) convertView.findViewById(R.id.eventText);
            holder.eventImage = (ImageView) convertView.findViewById(R.id.eventImage);
            holder.player = (TextView) convertView.findViewById(R.id.player);
            holder.minute = (TextView) convertView.findViewById(R.id.minute);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        

        // Indexes are resolved by column name on every call; a missing column makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        int event_type_index = resultsCursor.getColumnIndexOrThrow("live_event_type");
        int event_minute_index = resultsCursor.getColumnIndexOrThrow("live_event_minute");
        int event_team_index = resultsCursor.getColumnIndexOrThrow("live_event_team");
        int event_player_index = resultsCursor.getColumnIndexOrThrow("live_event_player");
        int event_result_index = resultsCursor.getColumnIndexOrThrow("live_event_result");
        
        // Only goal, yellowcard and redcard set the event text, player and icon. Any other type
        // clears them and fills in only the minute and score.
        if (resultsCursor.getString(event_type_index).equals("goal"))
        {
            // Only the exact value "visitorteam" credits the visitor; any other non-null team
            // value credits localteam.
            if (resultsCursor.getString(event_team_index).equals("visitorteam"))
            {
                // With visitorteam "Rovers" this reads the goal string followed by " for Rovers".
                holder.eventText.setText(context.getString(R.string.goal) + " for " + visitorteam);
            }
            else
            {
                holder.eventText.setText(context.getString(R.string.goal) + " for " + localteam);                
            }
            holder.player.setText(resultsCursor.getString(event_player_index));
            holder.eventImage.setImageResource(R.drawable.goal);
        }
        else
        {
            if (resultsCursor.getString(event_type_index).equals("yellowcard"))
            {
                if (resultsCursor.getString(event_team_index).equals("visitorteam"))
                {
                    holder.eventText.setText("Yellow Card for " + visitorteam);
                }
                else
                {
                    holder.eventText.setText("Yellow Card for " + localteam);                
                }
                holder.player.setText(resultsCursor.getString(event_player_index));
                holder.eventImage.setImageResource(R.drawable.yellowcard);
            }
            else
            {
                if (resultsCursor.getString(event_type_index).equals("redcard"))
                {
                    if (resultsCursor.getString(event_team_index).equals("visitorteam"))
                    {
                        holder.eventText.setText("Red Card for " + visitorteam);
                    }
                    else
                    {
                        holder.eventText.setText("Red Card for " + localteam);                
                    }
                    holder.player.setText(resultsCursor.getString(event_player_index));
                    holder.eventImage.setImageResource(R.drawable.redcard);
                }
                else
                {
                    // Each branch sets text, player and icon, so a recycled row never keeps the
                    // event of a row it showed before.
                    holder.eventText.setText("");
                    holder.player.setText("");
                    holder.eventImage.setImageDrawable(null);
                }
            }
        }

        // Minute and score are set for every event type.
        holder.minute.setText(resultsCursor.getString(event_minute_index));
        
        // An empty result clears the score; otherwise score_after_event, a space and the result
        // are shown, for example "2-1". The result column must be non-null for equals to be
        // called.
        if (!resultsCursor.getString(event_result_index).equals(""))
        {
            holder.score.setText(context.getString(R.string.score_after_event) + " " + resultsCursor.getString(event_result_index));
        }
        else
        {
            holder.score.setText("");
        }
        
        return convertView;
    }

    
    public void setResultsData(Cursor resultsCursor, String localteam, String visitorteam)
    {
        this.localteam = localteam;
        this.visitorteam = visitorteam;

        this.resultsCursor = resultsCursor;
        // requery re-runs the query so the new team names and rows are drawn together after
        // notifyDataSetChanged.
        this.resultsCursor.requery();
        notifyDataSetChanged();
    }

    public void clear()
    {
        // Re-runs the existing cursor's query and redraws instead of removing rows; does nothing
        // before a cursor is set.
        if (resultsCursor != null)
        {
            resultsCursor.requery();
            notifyDataSetChanged();
        }
    }

    /**
     * Child views of one row, looked up once and kept in the row's tag.
     */
    private static class ViewHolder
    {
        TextView eventText;
        ImageView eventImage;
        TextView player;
        TextView minute;
        TextView score;
    }

}
