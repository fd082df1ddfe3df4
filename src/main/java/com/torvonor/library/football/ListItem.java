package com.torvonor.library.football;

import android.graphics.Bitmap;

/**
 * One news or links row. Title, description and news source hold HTML text, which the adapters
 * render; the thumbnail is null when no image is cached.
 */
public class ListItem {
  private String title, description, url, pubDate, newsSource;
  private Bitmap thumbnail;

  public ListItem(){
  }

  public void setTitle(String title){
    this.title = title;
  }

  public String getTitle(){
    return title;
  }

  public void setDescription(String description){
    this.description = description;
  }

  public String getDescription(){
    return description;
  }

  public void setUrl(String url){
    this.url = url;
  }

  public void setThumbnail(Bitmap thumbnail){
    this.thumbnail = thumbnail;
  }

  public Bitmap getThumbnail(){
    return thumbnail;
  }

  public void setPubDate(String pubDate){
    this.pubDate = pubDate;
  }

  public void setNewsSource(String newsSource){
    this.newsSource = newsSource;
  }

  public String getNewsSource(){
    return newsSource;
  }
}
