package com.torvonor.library.football;

import android.graphics.Bitmap;

/**
 * One shop product row. The type is "internal" or "external", the activation state "false",
 * "activated" or "pending", and the purchased state the Consts.PurchaseState ordinal (3 when not
 * bought). No thumbnail is ever loaded, so the adapter shows its default icon.
 */
public class ShopListItem {
  private String type, title, shopActivated, productId, url;
  private int purchasedState;
  private Bitmap thumbnail;

  public ShopListItem(){
  }

  public void setType(String type){
    this.type = type;
  }

  public String getType(){
    return type;
  }

  public void setTitle(String title){
    this.title = title;
  }

  public String getTitle(){
    return title;
  }

  public void setShopActivated(String shopActivated){
    this.shopActivated = shopActivated;
  }

  public String getShopActivated(){
    return shopActivated;
  }

  public void setProductId(String productId){
    this.productId = productId;
  }

  public void setUrl(String url){
    this.url = url;
  }

  public void setPurchasedState(int purchasedState){
    this.purchasedState = purchasedState;
  }

  public int getPurchasedState(){
    return purchasedState;
  }

  public Bitmap getThumbnail(){
    return thumbnail;
  }
}
