/*
 * Holds one fixture row: each team's name, id, form string and emblem bitmap, plus a category,
 * date and time, each read and written through its own getter and setter.
 */
package com.torvonor.library.football;

import android.graphics.Bitmap;

public class FixtureGameListItem {
  private Bitmap localEmblem;
  private Bitmap visitorEmblem;
  /**
   * Date, time and form are kept as the strings given; nothing here parses or checks them.
   */
  private String category, matchdate, matchtime, localteam, localteamId, visitorteam, visitorteamID, localteamForm, visitorteamForm;
	
  /**
   * Leaves every field null until a setter fills it.
   */
  public FixtureGameListItem(){
  }
  
  /**
   * Copies every field reference from the source. The bitmaps are shared rather than duplicated,
   * so recycling an emblem affects both items.
   */
  public FixtureGameListItem(FixtureGameListItem listItem){
    this.localEmblem = listItem.localEmblem;
    this.visitorEmblem = listItem.visitorEmblem;
    this.category = listItem.category;
    this.matchdate = listItem.matchdate;
    this.matchtime = listItem.matchtime;
    this.localteam = listItem.localteam;
    this.localteamId = listItem.localteamId;
    this.visitorteam = listItem.visitorteam;
    this.visitorteamID = listItem.visitorteamID;
    this.localteamForm = listItem.localteamForm;
    this.visitorteamForm = listItem.visitorteamForm;
  }
	
  public void setLocalEmblem(Bitmap emblem){
    localEmblem = emblem;
  }
	
  public Bitmap getLocalEmblem(){
    return localEmblem;
  }
  
  public void setVisitorEmblem(Bitmap emblem){
    visitorEmblem = emblem;
  } 
	
  public Bitmap getVisitorEmblem(){
    return visitorEmblem;
  }
  
  public void setCategory(String categoryName){
    category = categoryName;
  }
        
  public String getCategory(){
    return category;
  }
        
  public void setMatchDate(String dateStr){
    matchdate = dateStr;
  } 
        
  public String getMatchDate(){
    return matchdate;
  } 
        
  public void setMatchTime(String timeStr){
    matchtime = timeStr;
  }
        
  public String getMatchTime(){ 
    return matchtime;
  }
        
  public void setLocalTeam(String team){
    localteam = team;
  }
        
  public String getLocalTeam(){
    return localteam;
  }
        
  public void setLocalTeamId(String teamId){
    localteamId = teamId;
  }
        
  public String getLocalTeamId(){
    return localteamId;
  }
        
  public void setVisitorTeam(String team){
    visitorteam = team;
  }
        
  public String getVisitorTeam(){
    return visitorteam;
  }
        
  public void setVisitorTeamId(String teamId){
    visitorteamID = teamId;
  }
        
  public String getVisitorTeamId(){
    return visitorteamID;
  }

  public void setLocalTeamForm(String teamForm){
   	localteamForm = teamForm;
  }
        
  public String getLocalTeamForm(){
    return localteamForm;
  }
        
  public void setVisitorTeamForm(String teamForm){
    visitorteamForm = teamForm;
  }
        
  public String getVisitorTeamForm(){
    return visitorteamForm;
  }
}
