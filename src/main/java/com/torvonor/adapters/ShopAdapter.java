/*
 * Lists shop products in a view, one row per ShopListItem, each with a thumbnail, an
 * HTML-formatted title, a purchase label and an activation label. Items accumulate through
 * addPosts and are removed only by clear; both refresh the view. getView recycles rows through a
 * ViewHolder kept in the row's tag.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.library.football.R;
import com.torvonor.library.football.ShopListItem;

import java.util.List;
import java.util.Vector;

public class ShopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * A Vector, whose methods are synchronized; the constructor creates it empty, so getCount is 0
	 * until addPosts runs.
	 */
	private Vector<ShopListItem> shopListItems;
	Context context;
	
	private static class ViewHolder {
		ImageView thumbnail;
		TextView productTitle;
		TextView productStatus;
		TextView activationStatus;
	}

	public ShopAdapter(Context context){
		super();
		
		this.inflater = LayoutInflater.from(context);
		this.shopListItems = new Vector<ShopListItem>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return shopListItems.size();
	}

	@Override
	public ShopListItem getItem(int position) {
		return shopListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_item, null);

			holder = new ViewHolder();

			holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
			holder.productTitle = (TextView)convertView.findViewById(R.id.product_title);
            holder.productStatus = (TextView)convertView.findViewById(R.id.product_status); 
            holder.activationStatus = (TextView)convertView.findViewById(R.id.product_activation);
            convertView.setTag(holder);
      
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Items without a thumbnail fall back to the bundled shop icon, which also replaces any
		// bitmap left on a recycled row.
		if (shopListItems.get(position).getThumbnail()!=null){
			holder.thumbnail.setImageBitmap(shopListItems.get(position).getThumbnail());
		}
		
		else{
			holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.thumb_shop_icon));
		}

		if (shopListItems.get(position).getTitle()!= null) {
			// Titles are parsed as HTML, so markup and entities in them are rendered rather than
			// shown literally.
			holder.productTitle.setText(Html.fromHtml(shopListItems.get(position).getTitle()));
		}
		
		else{
			holder.productTitle.setText("");
		}
		
		// A purchased state of 0 counts as purchased: the label's background is removed and the
		// shop_purchased string is shown; any other value shows "Add to Cart".
		if (shopListItems.get(position).getPurchasedState() == 0) {
			holder.productStatus.setBackgroundDrawable(null);
			holder.productStatus.setText(context.getResources().getString(R.string.shop_purchased));
		}
		
		else{
			holder.productStatus.setText("Add to Cart");
		}
		
		// The activation value must not be null, since equals is called on it. "false" blanks the
		// label, "activated" shows "Activated" for internal items and a configure prompt for other
		// types, and "pending" shows "Downloading".
		if (shopListItems.get(position).getShopActivated().equals("false")){
			holder.activationStatus.setText("");
		}
		
		else if (shopListItems.get(position).getShopActivated().equals("activated")){
			if(shopListItems.get(position).getType().equals("internal")){
				holder.activationStatus.setText("Activated");
			}
			else{
				holder.activationStatus.setText("Press here to configure");
			}
		}
		
		else if (shopListItems.get(position).getShopActivated().equals("pending")){
			holder.activationStatus.setText("Downloading");
		}
		

		return convertView;

	}
	
	/**
	 * Appends rather than replaces, so calling this again with the same items keeps duplicates
	 * until clear is called.
	 */
	public void addPosts(List<ShopListItem> posts) {
		shopListItems.addAll(posts);  
		notifyDataSetChanged();
	}
	
	public void clear(){
		shopListItems.clear();
		notifyDataSetChanged();
	}

}
