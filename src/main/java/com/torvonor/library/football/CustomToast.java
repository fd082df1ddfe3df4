/*
 * Shows a long, vertically centred toast whose custom layout holds an icon and the given text.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

    private Context context;
    private LayoutInflater inflater;
    private View layout;
    private ImageView image;
    private Toast toast;

    public CustomToast(Context context) {
        this.context = context;
    }

    public void displayToast(String toastText, int type) {

        // The context must be an Activity, or the cast fails. The layout is re-inflated on every
        // call, so each toast gets fresh views.
        inflater = ((Activity)context).getLayoutInflater();
        layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) (((Activity)context).findViewById(R.id.toast_layout_root)));

        image = layout.findViewById(R.id.image);
        // Type 0 shows the cross icon, and any other value, such as 1 or -1, shows the tick.
        if (type == 0) {
            image.setImageResource(R.drawable.x_icon);
        } else {
            image.setImageResource(R.drawable.tick_icon);}

        TextView text = layout.findViewById(R.id.text);
        text.setText(toastText);

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

}
