/*
 * Draws one player as a shirt bitmap centred above the player's name. The view sizes itself to the
 * wider of the two and to the image height plus one line of text. The image and name setters
 * request a new layout and a redraw, since either can change that size. setPosition moves the view
 * with setX and setY and keeps its own copy of the point.
 */
package com.torvonor.library.football;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

/**
 * A player on the pitch: the shirt image with the player's name under it, placed with its top
 * left corner at the given position of its parent.
 */
public class YourSquadPlayerView extends View {

    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;
    private String playerName = "";
    private Point position = new Point();

    public YourSquadPlayerView(Context context) {
        super(context);
        namePaint.setColor(Color.WHITE);
        namePaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12 scaled by screen density, so on a density of 2.0 the name is drawn
        // 24 pixels high.
        namePaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setImage(Bitmap shirt) {
        image = shirt;
        requestLayout();
        invalidate();
    }

    public void setPlayerName(String name) {
        // A null name becomes empty, so measureText and drawText always get a string.
        playerName = name == null ? "" : name;
        requestLayout();
        invalidate();
    }

    public void setPosition(Point p) {
        // The point is copied, so later changes to the caller's Point do not change what
        // getPosition returns.
        position = new Point(p);
        setX(p.x);
        setY(p.y);
    }

    public Point getPosition() {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int imageWidth = image == null ? 0 : image.getWidth();
        int imageHeight = image == null ? 0 : image.getHeight();
        // The incoming measure specs are ignored: a 40-pixel shirt under a 70-pixel name measures
        // 70 wide.
        int width = Math.max(imageWidth, (int) Math.ceil(namePaint.measureText(playerName)));
        int height = imageHeight + (int) Math.ceil(namePaint.getFontSpacing());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            canvas.drawBitmap(image, (getWidth() - image.getWidth()) / 2f, 0, null);
        }
        float top = image == null ? 0 : image.getHeight();
        // ascent is negative, so subtracting it puts the top of the text at the image's bottom
        // edge.
        canvas.drawText(playerName, getWidth() / 2f, top - namePaint.ascent(), namePaint);
    }
}
