/*
 * Shows a squad pitch screen where a View handler adds player views to the pitch layout. Each call
 * adds a YourSquadPlayerView with the shirt image, the name Giggs and position (10,10).
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class YourSquad extends Activity{
	private RelativeLayout pitch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yoursquad_layout);
		// pitch must be set here before addPlayerToPitch runs, since that method adds views to it.
		pitch = (RelativeLayout) this.findViewById(R.id.pitch);
		
		
	}
	
	public void addplayerButtonHandler(View v){
		addPlayerToPitch();
	}
	
	public void addPlayerToPitch(){
		YourSquadPlayerView lPlayer = new YourSquadPlayerView(this);
		Drawable d = getResources().getDrawable(R.drawable.shirt);
		// The cast requires the shirt resource to load as a BitmapDrawable; any other drawable
		// type throws ClassCastException.
		Bitmap lBitmap = ((BitmapDrawable) d).getBitmap();
		
		lPlayer.setImage(lBitmap);
		lPlayer.setPlayerName("Giggs");
		Point position = new Point();
		position.x=10;
		position.y=10;
		lPlayer.setPosition(position);
		Log.e("YourSquad", "getPosition: " + lPlayer.getPosition());
		pitch.addView(lPlayer);
	}
	
	public void removePlayerFromPitch(){
		
	}
	
	public void saveYourSquad(){
		
	}
}
