package com.torvonor.library.football;

import android.graphics.Bitmap;

/**
 * One cell of a category or country grid: its title, the id the click handlers read back from the
 * title view's tag, and its flag image (null when none is cached).
 */
public class GridListItem {
  private String title, id;
  private Bitmap image;

  public GridListItem(){
  }

  public void setTitle(String title){
    this.title = title;
  }

  public String getTitle(){
    return title;
  }

  public void setId(String id){
    this.id = id;
  }

  public String getId(){
    return id;
  }

  public void setImage(Bitmap image){
    this.image = image;
  }

  public Bitmap getImage(){
    return image;
  }
}
