/*
 * Fills a grid with one cell per GridListItem, showing its title and picture. updateGridData
 * replaces the whole list and triggers a redraw. getView binds each cell by position through a
 * ViewHolder cached on recycled cell views.
 */
package com.torvonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.library.football.GridListItem;
import com.torvonor.library.football.R;

import java.util.ArrayList;

public class CategoriesGridAdapter extends BaseAdapter {
    private LayoutInflater   inflater;
    /**
     * Starts empty so getCount returns 0 before the first update; a null list passed to
     * updateGridData also counts as empty.
     */
    private ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();
    
    private Context context;

	public CategoriesGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    public int getCount() {
        return gridArrayList==null ? 0 : gridArrayList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
    	ViewHolder holder;
        if (convertView == null) {
                    // Only new cells are inflated; the holder stored as the view's tag spares
                    // recycled cells the findViewById lookups.
                    convertView = inflater.inflate(R.layout.categories_grid_item, null);
                    holder = new ViewHolder();
                    holder.buttonTitle = (TextView) convertView.findViewById(com.torvonor.library.football.R.id.menu_btn_text);
                    holder.button = (ImageView) convertView.findViewById(com.torvonor.library.football.R.id.menu_btn);
                    convertView.setTag(holder);
        } else {
                    holder = (ViewHolder) convertView.getTag();
        }
        
        holder.buttonTitle.setText(gridArrayList.get(position).getTitle());
        // The item's id travels as the title view's tag, so code holding that view can tell which
        // item it belongs to.
        holder.buttonTitle.setTag(gridArrayList.get(position).getId());
        if (gridArrayList.get(position).getImage()!=null) {
            holder.button.setImageBitmap(gridArrayList.get(position).getImage());	
        }
        else {
            // Every bind sets an image, using the bundled flag drawable when the item has none, so
            // a recycled cell never keeps a previous item's picture.
            holder.button.setImageDrawable(context.getResources().getDrawable(com.torvonor.library.football.R.drawable.international_flag));
        }

        return convertView;
    }

    
    public void updateGridData(ArrayList<GridListItem> gridArrayList){
    	this.gridArrayList=gridArrayList;
    	notifyDataSetChanged();
    		
    }
    
    private static class ViewHolder {
        TextView buttonTitle;
        ImageView button;
    }
    

}
