package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** YourSquad, started by the host: each press of add-player puts a named shirt on the pitch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YourSquadTest {

	@Test
	public void eachPressPutsANamedShirtOnThePitch() {
		YourSquad squad = Robolectric.buildActivity(YourSquad.class).setup().get();
		RelativeLayout pitch = squad.findViewById(R.id.pitch);
		View add = squad.findViewById(R.id.addplayer_btn);
		add.performClick();
		add.performClick();
		assertEquals(2, pitch.getChildCount());
		View player = pitch.getChildAt(1);
		player.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int shirt = ((BitmapDrawable) squad.getResources().getDrawable(R.drawable.shirt)).getBitmap().getHeight();
		// The shirt with the player's name on a line under it.
		assertTrue(player instanceof YourSquadPlayerView && player.getMeasuredHeight() > shirt);
	}
}
