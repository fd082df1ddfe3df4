package com.galrovel.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.TextView;

import com.torvonor.library.football.AppHost;
import com.torvonor.library.football.InitApp;
import com.torvonor.library.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void firstRunHandsOverToInitAppAndFinishes() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).create().get();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(InitApp.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void startUpFetchesTheAppDetailsAndOpensTheMenu() {
		Intent next = AppHost.firstRun();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
		AppHost.idleUntil(() -> false, 3000);
		assertEquals("Torvonor FC", ((TextView) menu.findViewById(R.id.appTitle)).getText().toString());
	}
}
