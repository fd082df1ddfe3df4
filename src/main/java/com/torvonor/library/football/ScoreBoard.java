package com.torvonor.library.football;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.helpers.DatabaseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoreBoard {

	//	Scoreboard handlers
	private Handler scoreboardDisplayHandler = new Handler();
	private Handler scoreboardDataHandler = new Handler();
	
	private String teamId;
	
	private Context context;
	private SharedPreferences prefs;
	
	//	Scoreboard class variables
	private int scoreboardMode;
	private int arrayPos;
	private int holdCount;
	private int holdSeconds;
	private Typeface scoreboardFont;
	private DatabaseHelper databaseHelper;
	private TextView  scoreboardTextLayout;
	
	//	String to hold program data
	private String   scoreboardText;
			
	//	Array of messages cycled through by the scoreboard
	private String [] scoreBoardTextArray = new String[20];
	
	//	Hidden text 
	//	[This variable works with mode #1 to flash the scoreboardText.  When this 
	//	variable is true text is hidden / when it is false text is shown]
	private Boolean scoreboardHiddenText = false;

	
    //	ScoreBoard data components
    private Runnable doUpdateScoreboardData = new Runnable() {
		@Override
		public void run() {
			if( teamId != null)
			{
				checkForKickOff(teamId);				
			}
			
			getScoreBoardData();
			//	Refresh the data every 60 seconds
			scoreboardDataHandler.postDelayed(doUpdateScoreboardData, 60000);
		}
	};
	
	//	ScoreBoard display components
	private Runnable doUpdateScoreboardDisplay = new Runnable() {
		@Override
		public void run() {
			int totalLenghtOfString = 0;
			switch(scoreboardMode){
				case 0:
					//	Scroll by Character Mode
					scoreboardTextLayout.setTextColor(Color.parseColor("#ff6600"));
				    
					totalLenghtOfString = scoreboardText.length();
					
					if(totalLenghtOfString == 0) {
						//	Scoreboard finished scrolling this string of data, 
						//	reset and start scrolling the next
						//	Start at first pos if reached end of array
						if(arrayPos >= scoreBoardTextArray.length) {
							arrayPos = 0;
							scoreboardText = scoreBoardTextArray[arrayPos];
							totalLenghtOfString = scoreboardText.length();
						} else {
							scoreboardText = scoreBoardTextArray[arrayPos].toString();
							totalLenghtOfString = scoreboardText.length();
						}
						//	Increase the position of the scoreboard text array
						arrayPos++;
						//	Set the mode back to scroll character
						scoreboardMode = 0;
						
						scoreboardTextLayout.setText(scoreboardText);
						
						//	After each scroll wait 5 seconds for the cycle to continue
						scoreboardDisplayHandler.postDelayed(doUpdateScoreboardDisplay, 5000);
					} else {
						//	Show whatever string the board holds
						scoreboardMode = 0;
						scoreboardTextLayout.setText(scoreboardText);
						
						scoreboardText = removeCharAt(scoreboardText,(totalLenghtOfString - 1));
						scoreboardDisplayHandler.postDelayed(doUpdateScoreboardDisplay, 25);
					}
					break;
				case 1:
					//	Flash Mode //	Setting the text colour to zero (transparent) hides the text
					if(scoreboardHiddenText) {
						scoreboardTextLayout.setTextColor(Color.parseColor("#ff6600"));
						scoreboardHiddenText = false;
					} else {
						scoreboardTextLayout.setTextColor(Color.TRANSPARENT);
						scoreboardHiddenText = true;
					}
					//	Set the counts for the flash mode
					holdCount++;
					if(holdCount >= (holdSeconds * 2)) {
						scoreboardMode = 0;
						holdCount = 0;
					}
					scoreboardDisplayHandler.postDelayed(doUpdateScoreboardDisplay, 500);
					break;
				case 2:
					//	Static text Mode
					scoreboardTextLayout.setTextColor(Color.parseColor("#ff6600"));
					scoreboardDisplayHandler.postDelayed(doUpdateScoreboardDisplay, 500);
					break;
				case 3:
					//	Static text Mode with time limit
					scoreboardTextLayout.setTextColor(Color.parseColor("#ff6600"));
					//	Set the counts for the hold period
					holdCount++;
					if(holdCount >= (holdSeconds * 2)) {
						scoreboardMode = 0;
						holdCount = 0;
					}
					scoreboardDisplayHandler.postDelayed(doUpdateScoreboardDisplay, 500);
					break;
			}
		}
	};		
	
    //	scoreboard class constructor
	public ScoreBoard(Context context, TextView scoreboardTextLayout, DatabaseHelper databaseHelper)
	{ 
		this.context = context;
		this.scoreboardTextLayout = scoreboardTextLayout;
		this.databaseHelper = databaseHelper;
		
		scoreboardFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
		"fonts/scoreboard.ttf");
				
		this.scoreboardTextLayout.setTypeface(scoreboardFont);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}			

	//	Method to get data from SQLLite database
	private void getScoreBoardData() {		   	
		//	Hold the cursor data in a string array for retreival from scoreboard
    	if(databaseHelper != null) {
    		Cursor c = databaseHelper.getScoreboardData();
    		if(c != null) {
    			if(c.getCount() > 0) {
    				c.moveToFirst();
    				scoreBoardTextArray = new String[c.getCount()];
        		    	for(int i = 0; i < c.getCount(); i++) {
        		    	    int scoreboard_text_index = c.getColumnIndexOrThrow("scoreboard_text");
        		    	    String scoreboard_text = c.getString(scoreboard_text_index); 
        		    	    scoreBoardTextArray[i] = scoreboard_text;
        		    	    c.moveToNext();
        		    	}
    			} else {
    				scoreBoardTextArray = new String[4];
    				if(!(prefs.getBoolean("liveupdates", false)) && prefs.getBoolean("showadverts", true)) {
    					//	Load cross sell messages
    					scoreBoardTextArray[0] = context.getString(R.string.scoreboard_app_cross_sell_1);
    					scoreBoardTextArray[1] = context.getString(R.string.scoreboard_app_cross_sell_2);
    					scoreBoardTextArray[2] = context.getString(R.string.scoreboard_app_cross_sell_3);
    					scoreBoardTextArray[3] = context.getString(R.string.scoreboard_app_cross_sell_4);
    				} else {
    					//	Load cross sell messages
    					scoreBoardTextArray[0] = context.getString(R.string.scoreboard_app_cross_sell_5);
    					scoreBoardTextArray[1] = context.getString(R.string.scoreboard_app_cross_sell_6);
    					scoreBoardTextArray[2] = context.getString(R.string.scoreboard_app_cross_sell_7);
    					scoreBoardTextArray[3] = context.getString(R.string.scoreboard_app_cross_sell_8);
    				}
    			}
		    	c.close();
    		} else {
				scoreBoardTextArray = new String[4];
				if(!(prefs.getBoolean("liveupdates", false)) && prefs.getBoolean("showadverts", true)) {
					//	Load cross sell messages
					scoreBoardTextArray[0] = context.getString(R.string.scoreboard_app_cross_sell_1);
					scoreBoardTextArray[1] = context.getString(R.string.scoreboard_app_cross_sell_2);
					scoreBoardTextArray[2] = context.getString(R.string.scoreboard_app_cross_sell_3);
					scoreBoardTextArray[3] = context.getString(R.string.scoreboard_app_cross_sell_4);
				} else {
					//	Load cross sell messages
					scoreBoardTextArray[0] = context.getString(R.string.scoreboard_app_cross_sell_5);
					scoreBoardTextArray[1] = context.getString(R.string.scoreboard_app_cross_sell_6);
					scoreBoardTextArray[2] = context.getString(R.string.scoreboard_app_cross_sell_7);
					scoreBoardTextArray[3] = context.getString(R.string.scoreboard_app_cross_sell_8);
				}
    		}
    	} else {
			scoreBoardTextArray = new String[4];
			if(!(prefs.getBoolean("liveupdates", false)) && prefs.getBoolean("showadverts", true)) {
				//	Load cross sell messages
				scoreBoardTextArray[0] = context.getString(R.string.scoreboard_app_cross_sell_1);
				scoreBoardTextArray[1] = context.getString(R.string.scoreboard_app_cross_sell_2);
				scoreBoardTextArray[2] = context.getString(R.string.scoreboard_app_cross_sell_3);
				scoreBoardTextArray[3] = context.getString(R.string.scoreboard_app_cross_sell_4);
			} else {
				//	Load cross sell messages
				scoreBoardTextArray[0] = context.getString(R.string.scoreboard_app_cross_sell_5);
				scoreBoardTextArray[1] = context.getString(R.string.scoreboard_app_cross_sell_6);
				scoreBoardTextArray[2] = context.getString(R.string.scoreboard_app_cross_sell_7);
				scoreBoardTextArray[3] = context.getString(R.string.scoreboard_app_cross_sell_8);
			}
    	}
	    	
	   	//	Set character counter to zero, ready to start
		arrayPos = 0;
		scoreboardText = "";
	}

	//	Start the run loop
	public void runScoreBoard(String teamId)
	{
		this.teamId = teamId;
		scoreboardDataHandler.post(doUpdateScoreboardData);
		scoreboardDisplayHandler.post(doUpdateScoreboardDisplay);
	}
	
	//	STOP the run loop
	public void stopScoreBoard(){
		scoreboardDataHandler.removeCallbacks(doUpdateScoreboardData);
		scoreboardDisplayHandler.removeCallbacks(doUpdateScoreboardDisplay);
	}
	
	//	Refresh the loop
	public void refreshScoreBoard() {
		scoreboardDataHandler.removeCallbacks(doUpdateScoreboardData);
		scoreboardDisplayHandler.removeCallbacks(doUpdateScoreboardDisplay);
		scoreboardDataHandler.post(doUpdateScoreboardData);
		scoreboardDisplayHandler.post(doUpdateScoreboardDisplay);
	}
	
	//	Method used for external calls to update the scoreboard
	public void updateScoreBoard(int mode, int seconds, String replacementText) {
		this.scoreboardMode = mode;
		this.holdSeconds = seconds;
		
		if(!replacementText.equals("")) {
			scoreboardTextLayout.setText(replacementText);
		}
	}

	//	Method used to set the scoreboard mode
	public void setMode(int mode) {
		this.scoreboardMode = mode;
	}

    //	Setter to update hold seconds variable
    public void setHoldSeconds(int seconds) {
    	holdSeconds = seconds;
    }
    
    //	Setter for the database, once the screen has it
    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
    	this.databaseHelper = databaseHelper;
    }
    
    //	Setter to update ScoreboardArray variable
    public void setStringArray(String [] array) {
    	scoreBoardTextArray = array;
    }
    
	//	Method used to set scoreboard text
	public void setStaticText(String text) {
		scoreboardTextLayout.setText(text);
	}
	
	//	Flashes the team's stored live game: the time to kick-off, then the score while it is played
	public void checkForKickOff(String teamId)
	{
		Cursor c = databaseHelper == null ? null : databaseHelper.getLiveResult(teamId);
		if(c != null && c.moveToFirst()) {
			String status = c.getString(c.getColumnIndexOrThrow("live_results_status"));
			String home = c.getString(c.getColumnIndexOrThrow("live_results_localteam")), away = c.getString(c.getColumnIndexOrThrow("live_results_visitorteam"));
			if(checkGameStatus(status, "(\\d+h )(\\d+m)")) {
				updateScoreBoard(1, 5, context.getString(R.string.scoreboard_match_starting_soon, home, away, status));
			} else if(checkGameStatus(status, "(\\d+).*")) {
				updateScoreBoard(1, 5, context.getString(R.string.scoreboard_match_in_progress, home, away,
						c.getString(c.getColumnIndexOrThrow("live_results_localteam_goals")), c.getString(c.getColumnIndexOrThrow("live_results_visitorteam_goals"))));
			}
		}
		if(c != null) c.close();
	}
	
	//	Method used to check game status against a pattern
	public boolean checkGameStatus(String status, String pattern) {
		Pattern p = Pattern.compile(pattern);    
		Matcher m = p.matcher(status);
	    m.find();
	    return(m.matches());
	}
	
	//	Method used to remove a character in a position from a string
	public static String removeCharAt(String s, int pos) {
		  StringBuffer buf = new StringBuffer( s.length() - 1 );
		  buf.append( s.substring(0,pos) ).append( s.substring(pos+1) );
		  return buf.toString();
	}
	
	public void startAnimateScoreboard(ImageView image) {
		image.setVisibility(View.VISIBLE);
		Animation rotation = AnimationUtils.loadAnimation(context, R.anim.ball_rotation);
		image.startAnimation(rotation);
	}
	
	public void stopAnimateScoreboard(ImageView image) {
		image.setVisibility(View.GONE);
		image.clearAnimation();
	}
}
