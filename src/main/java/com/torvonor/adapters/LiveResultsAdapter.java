/*
 * Shows one row per match from a database cursor: date, time, both team names, goals, team emblems
 * and a status line. setResultsData hands in the cursor, requeries it and notifies the list, and
 * getCount reports zero until then. For each row getView moves the cursor to the position, looks
 * up column indexes by name and fills a recycled ViewHolder. It then rewrites the raw status into
 * localized wording through checkGameStatus and a chain of exact string matches.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.ImageDownloadHelper;
import com.torvonor.library.football.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveResultsAdapter extends BaseAdapter
{
    private LayoutInflater  inflater;

    /**
     * Column indexes, refreshed from the cursor by name on every getView call.
     */
    int results_matchdate_index;
    int results_matchtime_index;
    int results_localteam_index;
    int results_localteam_id_index;
    int results_localteam_goals_index;
    int results_visitorteam_index;
    int results_visitorteam_id_index;
    int results_visitorteam_goals_index;
    int results_status_index;
    int results_penalties_localteam_goals_index;
    int results_penalties_visitorteam_goals_index;

    
    Context context;
    /**
     * Shared by getCount and getView; getView moves its position, so any other reader finds it on
     * the last row drawn.
     */
    public Cursor resultsCursor;
    private ImageDownloadHelper imageDownloadHelper;
    
    public LiveResultsAdapter(HttpHelper.RequestListener requestlistener, Context context)
    {
        inflater = LayoutInflater.from(context);

        this.context = context;
        imageDownloadHelper = new ImageDownloadHelper();
    }

    
    @Override
    public int getCount()
    {
        return (resultsCursor == null) ? 0 : resultsCursor.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than row data; a caller wanting the row must move the
        // cursor itself.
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
        // Every getString below reads the current row, so the cursor is moved to this position
        // before any column is read.
        resultsCursor.moveToPosition(position);
        final ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.results_item, null);

            holder = new ViewHolder();
            
            holder.matchdate = (TextView) convertView.findViewById(R.id.matchdate);
            holder.matchtime = (TextView) convertView.findViewById(R.id.matchtime);
            holder.localteamLogo = (ImageView) convertView.findViewById(R.id.localteam_logo);
            holder.localteam = (TextView) convertView.findViewById(R.id.localteam);
            holder.localteamgoals = (TextView) convertView.findViewById(R.id.localteamgoals);
            holder.visitorteamLogo = (ImageView) convertView.findViewById(R.id.visitorteam_logo);
            holder.visitorteam = (TextView) convertView.findViewById(R.id.visitorteam);
            holder.visitorteamgoals = (TextView) convertView.findViewById(R.id.visitorteamgoals);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if a named column is missing from
        // the cursor's query.
        results_matchdate_index = resultsCursor.getColumnIndexOrThrow("live_results_matchdate");
        results_matchtime_index = resultsCursor.getColumnIndexOrThrow("live_results_matchtime");
        results_localteam_id_index = resultsCursor.getColumnIndexOrThrow("live_results_localteam_id");
        results_localteam_index = resultsCursor.getColumnIndexOrThrow("live_results_localteam");
        results_localteam_goals_index = resultsCursor.getColumnIndexOrThrow("live_results_localteam_goals");
        results_visitorteam_id_index = resultsCursor.getColumnIndexOrThrow("live_results_visitorteam_id");
        results_visitorteam_index = resultsCursor.getColumnIndexOrThrow("live_results_visitorteam");
        results_visitorteam_goals_index = resultsCursor.getColumnIndexOrThrow("live_results_visitorteam_goals");
        results_status_index = resultsCursor.getColumnIndexOrThrow("live_results_status");
        results_penalties_localteam_goals_index = resultsCursor.getColumnIndexOrThrow("live_results_penalties_localteam_goals");
        results_penalties_visitorteam_goals_index = resultsCursor.getColumnIndexOrThrow("live_results_penalties_visitorteam_goals");
        
        holder.matchdate.setText(resultsCursor.getString(results_matchdate_index));
        holder.matchtime.setText(resultsCursor.getString(results_matchtime_index));
        // The emblem bitmap comes from imageDownloadHelper under the "teamEmblems" key and the
        // team's id column, and is set as returned.
        holder.localteamLogo.setImageBitmap(imageDownloadHelper.getImage("teamEmblems", resultsCursor.getString(results_localteam_id_index)));
        holder.localteam.setText(resultsCursor.getString(results_localteam_index));
        holder.localteamgoals.setText(resultsCursor.getString(results_localteam_goals_index));
        holder.visitorteamLogo.setImageBitmap(imageDownloadHelper.getImage("teamEmblems", resultsCursor.getString(results_visitorteam_id_index)));
        holder.visitorteam.setText(resultsCursor.getString(results_visitorteam_index));
        holder.visitorteamgoals.setText(resultsCursor.getString(results_visitorteam_goals_index));

        String status = resultsCursor.getString(results_status_index);

        // Order matters: a countdown such as "1h 30m" also matches the minutes-played pattern
        // below, so it has to be tested first.
        if (checkGameStatus(status, "(\\d+h )(\\d+m)"))
        {
            // The first find picks the hour digits and the second the minute digits; for "2h 15m"
            // this yields "2" and "15", giving kick_off_in, a space, "2", hours, a space, "15",
            // minutes.
            Pattern intsOnly = Pattern.compile("(\\d+)");
            Matcher makeMatch = intsOnly.matcher(status);
            makeMatch.find();
            String hours = makeMatch.group();
            makeMatch.find();
            String minutes = makeMatch.group();
            status = context.getString(R.string.kick_off_in) + " " + hours + context.getString(R.string.hours) + " " + minutes + context.getString(R.string.minutes);
        }
        else
        {
            // Matches any status that starts with digits, so "67" becomes "67 " followed by the
            // minutes_played text.
            if (checkGameStatus(status, "(\\d+).*"))
            {
                status += " " + context.getString(R.string.minutes_played);
            }
            else
            {
                if (status.equals("Pen."))
                {
                     // Shootout scores come from their own columns and are shown in brackets as
                     // local-visitor, for example "(4-3)".
                     status = context.getString(R.string.penalties) + " (" + resultsCursor.getString(results_penalties_localteam_goals_index) + "-" + resultsCursor.getString(results_penalties_visitorteam_goals_index) + ")";
                }
                else
                {
                    if (status.equals("AET"))
                    {
                        status = context.getString(R.string.after_extra_time);
                    }
                    else
                    {
                        if (status.equals("Full Time"))
                        {
                            status = context.getString(R.string.full_time);
                        }
                        else
                        {
                            if (status.equals("Postponed"))
                            {
                                status = context.getString(R.string.postponed);
                            }
                            else
                            {
                                if (status.equals("Half Time"))
                                {
                                    status = context.getString(R.string.half_time);
                                }
                                else
                                {
                                    if (status.equals("Cancl."))
                                    {
                                        status = "Cancelled";
                                    }
                                    else
                                    {
                                        if (status.equals("ET"))
                                        {
                                            status = "Extra Time";
                                        }
                                        
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // A status that no branch matched reaches here unchanged.
        holder.status.setText(status);
        
        return convertView;
    }

    /**
     * Pairs a caption with an Adapter, holding both as given.
     */
    class Section
    {
        String   caption;

        Adapter adapter;

        Section(String caption, Adapter adapter)
        {
            this.caption = caption;
            this.adapter = adapter;
        }
    }
    
    /**
     * Returns true only when the whole value matches regex, because matches() tests the entire
     * string whatever find() found first; "45+2" against "(\\d+).*" is true, "HT" is false. A null
     * value makes Pattern.matcher throw NullPointerException.
     */
    public boolean checkGameStatus(String value, String regex)
    {
        Pattern p;
        Matcher m;
        p = Pattern.compile(regex);
        
        m = p.matcher(value);
        
        m.find();
        return m.matches();
    }
    
    public void setResultsData(Cursor resultsCursor)
    {
        this.resultsCursor = resultsCursor;
        // requery re-runs the cursor's query so rows reflect current data before the list redraws.
        this.resultsCursor.requery();
        notifyDataSetChanged();
    }

    public void clear()
    {
        // Does not drop or empty the cursor: it re-runs its query and redraws, so the list shows
        // whatever the query now returns; with no cursor set it does nothing.
        if (resultsCursor != null)
        {
            resultsCursor.requery();
            notifyDataSetChanged();
        }
    }

    /**
     * View references for one row, found once at inflation and kept in the row's tag.
     */
    private static class ViewHolder
    {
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

}
