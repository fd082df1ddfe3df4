package com.torvonor.library.football;

/**
 * One notification row: its database id, its type ("fantalk", "goal", "yellowcard" or "redcard"),
 * the id of the linked FanTalk post, its HTML title and its date as shown.
 */
public class NotificationsListItem {
  private String id, type, lnkId, title, pubDate;

  public NotificationsListItem(){
  }

  public void setId(String id){
    this.id = id;
  }

  public String getId(){
    return id;
  }

  public void setType(String type){
    this.type = type;
  }

  public String getType(){
    return type;
  }

  public void setLnkId(String lnkId){
    this.lnkId = lnkId;
  }

  public String getLnkId(){
    return lnkId;
  }

  public void setTitle(String title){
    this.title = title;
  }

  public String getTitle(){
    return title;
  }

  public void setPubDate(String pubDate){
    this.pubDate = pubDate;
  }

  public String getPubDate(){
    return pubDate;
  }
}
