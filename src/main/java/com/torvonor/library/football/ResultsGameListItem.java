/*
 * Holds the display data for one match row: both teams' names, ids and emblem bitmaps, plus the
 * match id, date, time, category, goals, penalties and status. The empty constructor leaves every
 * field null until its setter is called, and the copy constructor duplicates another item field by
 * field.
 */
package com.torvonor.library.football;

import android.graphics.Bitmap;

public class ResultsGameListItem {
	
	private Bitmap localEmblem;
	private Bitmap visitorEmblem;
	private String category;
	private String matchId;
	private String matchdate;
	private String matchtime;
	private String localteam;
	private String localteamId;
	private String visitorteam;
	private String visitorteamID;
	/**
	 * Goal and penalty counts are kept as strings rather than numbers, so callers must parse them
	 * before any arithmetic, and null means the value was never set.
	 */
	private String localteamGoals;
	private String visitorteamGoals;
	private String localPenalties;
	private String visitorPenalties;
	private String status;
	
	public ResultsGameListItem() {
		
	}
	
	/**
	 * Copies each field by reference, so the new item shares the source's Bitmap objects and a
	 * change to a bitmap's pixels shows in both. Strings cannot change, so sharing them has no
	 * such effect. A null listItem throws NullPointerException.
	 */
	public ResultsGameListItem(ResultsGameListItem listItem) {
		this.localEmblem = listItem.localEmblem;
		this.visitorEmblem = listItem.visitorEmblem;
		this.category = listItem.category;
		this.matchId = listItem.matchId;
		this.matchdate = listItem.matchdate;
		this.matchtime = listItem.matchtime;
		this.localteam = listItem.localteam;
		this.localteamId = listItem.localteamId;
		this.visitorteam = listItem.visitorteam;
		this.visitorteamID = listItem.visitorteamID;
		this.localteamGoals = listItem.localteamGoals;
		this.visitorteamGoals = listItem.visitorteamGoals;
		this.localPenalties = listItem.localPenalties;
		this.visitorPenalties = listItem.visitorPenalties;
		this.status = listItem.status;
	}
	
	public void setLocalEmblem(Bitmap emblem) {
		this.localEmblem = emblem;
	}
	
	public Bitmap getLocalEmblem() {
		return localEmblem;
	}

	public void setVisitorEmblem(Bitmap emblem) {
		this.visitorEmblem = emblem;
	}
	
	public Bitmap getVisitorEmblem() {
		return visitorEmblem;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getCategory() {
		return category;
	}

	public void setMatchId(String id) {
		this.matchId = id;
	}
	
	public String getMatchId() {
		return matchId;
	}
	
	public void setMatchDate(String matchdate) {
		this.matchdate = matchdate;
	}
	
	public String getMatchDate() {
		return matchdate;
	}

	public void setMatchTime(String matchtime) {
		this.matchtime = matchtime;
	}
	
	public String getMatchTime() {
		return matchtime;
	}

	public void setLocalTeam(String team) {
		this.localteam = team;
	}
	
	public String getLocalTeam() {
		return localteam;
	}

	public void setLocalTeamId(String id) {
		this.localteamId = id;
	}
	
	public String getLocalTeamId() {
		return localteamId;
	}

	public void setVisitorTeam(String team) {
		this.visitorteam = team;
	}
	
	public String getVisitorTeam() {
		return visitorteam;
	}

	/**
	 * Writes the field spelled visitorteamID; the accessor names differ from the field in letter
	 * case only.
	 */
	public void setVisitorTeamId(String id) {
		this.visitorteamID = id;
	}
	
	public String getVisitorTeamId() {
		return visitorteamID;
	}
	
	public void setLocalTeamGoals(String count) {
		this.localteamGoals = count;
	}
	
	public String getLocalTeamGoals() {
		return localteamGoals;
	}

	public void setVisitorTeamGoals(String count) {
		this.visitorteamGoals = count;
	}
	
	public String getVisitorTeamGoals() {
		return visitorteamGoals;
	}
	
	public void setLocalPenalties(String count) {
		this.localPenalties = count;
	}
	
	public String getLocalPenalties() {
		return localPenalties;
	}

	public void setVisitorPenalties(String count) {
		this.visitorPenalties = count;
	}
	
	public String getVisitorPenalties() {
		return visitorPenalties;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
}
