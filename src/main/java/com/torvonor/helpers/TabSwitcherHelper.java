/*
 * Keeps which of three tab buttons is selected and restyles the buttons on each change. It also
 * holds separate session counters and stored category and country strings for an all set and a fav
 * set. State lives only in the instance fields, and the constructor ignores its context.
 */
package com.torvonor.helpers;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.torvonor.library.football.R;

public class TabSwitcherHelper{

	/**
	 * Stays 0 until the first change, the same value changeTabAppearance uses for tab1.
	 */
	private int currentTab;
	private int allSession = 0;
	private int favSession = 0;
	private String allCatRef;
	private String favCatRef;
	private String allCountryRef;
	private String favCountryRef;
	
	public TabSwitcherHelper(Context c){
		//Empty constructor
	}
	
	/**
	 * Only delegates, so the stored tab and the button styling always change together.
	 */
	public void changeTab(int tab, Button tab1, Button tab2, Button tab3) {
		changeTabAppearance(tab,tab1,tab2,tab3);
	}
	
	/**
	 * Tabs 0, 1 and 2 highlight tab1, tab2 and tab3 in turn, using black text on the
	 * focused background and white text on the others. Any other value is still stored as the
	 * current tab but leaves the buttons unchanged.
	 */
	public void changeTabAppearance(int tab, Button tab1, Button tab2, Button tab3){
		currentTab = tab;
		switch (tab) {
		case 0:
			tab1.setBackgroundResource(R.drawable.tab_but_focused);
			tab2.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab3.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab1.setTextColor(Color.BLACK);
			tab2.setTextColor(Color.WHITE);
			tab3.setTextColor(Color.WHITE);
			break;
		case 1:
			tab1.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab2.setBackgroundResource(R.drawable.tab_but_focused);
			tab3.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab1.setTextColor(Color.WHITE);
			tab2.setTextColor(Color.BLACK);
			tab3.setTextColor(Color.WHITE);
			break;
		case 2:
			tab1.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab2.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab3.setBackgroundResource(R.drawable.tab_but_focused);
			tab1.setTextColor(Color.WHITE);
			tab2.setTextColor(Color.WHITE);
			tab3.setTextColor(Color.BLACK);
			break;
		}		
	}	
	
	public int getCurrentTab(){
		return currentTab;
	}
	
	public int getFavSession(){
		return favSession;
	}
	
	/**
	 * Example: from 0, two calls with -1 give 2, and a call with 5 then gives 5; the value -1
	 * itself can never be stored this way. addAllSession follows the same rule.
	 */
	public void addFavSession(int sessions) {
		//-1 increments the session, any other value sets it
		if(sessions != -1){
			favSession = sessions;
		}else{
			favSession++;
		}
    }
	
	public int getAllSession(){
		return allSession;
	}
	
	public void addAllSession(int sessions) {
		//-1 increments the session, any other value sets it
		if(sessions != -1){
			allSession = sessions;
		}else{
			allSession++;
		}
    }
	
	public void addAllCountry(String allCountry) {
		allCountryRef = allCountry;
    }
	
	public String getAllCountry(){
		return allCountryRef;
	}
	
	public void addFavCountry(String favCountry) {
		favCountryRef = favCountry;
    }
	
	public String getFavCountry(){
		return favCountryRef;
	}
	
	public void addAllCat(String allCat) {
		allCatRef = allCat;
    }
	
	public String getAllCat(){
		return allCatRef;
	}
	
	public void addFavCat(String favCat) {
		favCatRef = favCat;
    }
	
	public String getFavCat(){
		return favCatRef;
	}
	
	/**
	 * Decrements but stops at 0, so extra calls at 0 have no effect; removeFavSession follows the
	 * same rule.
	 */
	public void removeAllSession(){
		if(allSession > 0 ){
			allSession--;			
		}
	}
	
	public void removeFavSession(){
		if(favSession > 0){
			favSession--;
		}
	}
}
