/*
 * Holds one league-table row for display: a position, team name and id, an emblem bitmap, a form
 * string and several counts kept as strings exactly as supplied. Rows are filled through setters
 * or copied from another row, and nothing is validated or converted.
 */
package com.torvonor.library.football;

import android.graphics.Bitmap;

public class LeagueTableListItem
{
    /**
     * Statistics are kept as text and never parsed here, so a value such as "10" is returned
     * exactly as the caller set it.
     */
    private String position;
    /**
     * Held by reference; setEmblem and the copy constructor share the same Bitmap object with
     * their source.
     */
    private Bitmap emblem;
    private String teamname;
    private String form;
    private String gp;
    private String won;
    private String overallgp;
    private String overallwon;
    private String overalldrawn;
    private String overalllost;
    private String overallgs;
    private String overallga;
    private String totalgd;
    private String totalplayed;
    private String teamid;
    
    /**
     * Leaves every field null until its setter is called, so any getter can return null.
     */
    public LeagueTableListItem()
    {

    }
 
    /**
     * Copies all fifteen fields one by one from the source row. The Bitmap reference is shared,
     * not duplicated, so pixel changes show in both rows. A field added to the class must also be
     * added here, or copies leave it null. A null argument throws NullPointerException on the
     * first field read.
     */
    public LeagueTableListItem(LeagueTableListItem leaguebuzz)
    {
        this.emblem = leaguebuzz.emblem;
        this.position = leaguebuzz.position;
        this.teamname = leaguebuzz.teamname;
        this.form = leaguebuzz.form;
        this.gp = leaguebuzz.gp;
        this.won = leaguebuzz.won;
        this.overallgp = leaguebuzz.overallgp;
        this.overallwon = leaguebuzz.overallwon;
        this.overalldrawn = leaguebuzz.overalldrawn;
        this.overalllost = leaguebuzz.overalllost;
        this.overallgs = leaguebuzz.overallgs;
        this.overallga = leaguebuzz.overallga;
        this.totalgd = leaguebuzz.totalgd;
        this.totalplayed = leaguebuzz.totalplayed;
        this.teamid = leaguebuzz.teamid;
    }
 
    /**
     * Accepts null, which getEmblem then returns unchanged.
     */
    public void setEmblem(Bitmap emblem)
    {
    	this.emblem = emblem;
    }
 
    public Bitmap getEmblem()
    {
        return this.emblem;
    }
    
    public void setPosition(String position)
    {
    	this.position = position;
    }
 
    public String getPosition()
    {
        return this.position;
    }
    
    public void setTeamName(String teamname)
    {
    	this.teamname = teamname; 
    }
 
    public String getTeamName()
    {
        return this.teamname;
    }
    
    public void setForm(String form)
    {
    	this.form = form;
    }
 
    public String getForm()
    {
        return this.form;
    }
    
    public void setGp(String gp)
    {
    	this.gp = gp;
    }
 
    public String getGp()
    {
        return this.gp;
    }
    
    public void setWon(String won)
    {
    	this.won = won;
    }
 
    public String getWon()
    {
        return this.won;
    }
    
    public void setOverallGp(String overallgp)
    {
    	this.overallgp = overallgp;
    }
 
    public String getOverallGp()
    {
        return this.overallgp;
    }
    
    public void setOverallWon(String overallwon)
    {
    	this.overallwon = overallwon;
    }
 
    public String getOverallWon()
    {
        return this.overallwon;
    }
    
    public void setOverallDrawn(String overalldrawn)
    {
    	this.overalldrawn = overalldrawn;
    }
 
    public String getOverallDrawn()
    {
        return this.overalldrawn;
    }
    
    public void setOverallLost(String overalllost)
    {
    	this.overalllost = overalllost;
    }
 
    public String getOverallLost()
    {
        return this.overalllost;
    }
    
    public void setOverallGs(String overallgs)
    {
    	this.overallgs = overallgs;
    }
 
    public String getOverallGs()
    {
        return this.overallgs;
    }
    
    public void setOverallGa(String overallga)
    {
    	this.overallga = overallga;
    }
 
    public String getOverallGa()
    {
        return this.overallga;
    }
    
    public void setTotalGd(String totalgd)
    {
    	this.totalgd = totalgd;
    }
 
    public String getTotalGd()
    {
        return this.totalgd;
    }
    
    public void setTotalPlayed(String totalplayed)
    {
    	this.totalplayed = totalplayed;
    }
 
    public String getTotalPlayed()
    {
        return this.totalplayed;
    }
    
    public void setTeamId(String teamid)
    {
    	this.teamid = teamid;
    }
 
    public String getTeamId()
    {
        return this.teamid;
    }

}
