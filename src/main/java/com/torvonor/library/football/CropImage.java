package com.torvonor.library.football;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at extra "image-path" and saves it at "save-image-path" (JPEG for .jpg/.jpeg,
 * PNG otherwise), scaled to "outputX" x "outputY" when "scale" is set. The crop frame is the
 * largest one of ratio "aspectX":"aspectY" that fits; dragging on the picture moves it. When the
 * save file is named "...-wallpaper.<ext>" the crop is also set as the device wallpaper. Paths
 * under /sdcard/ are taken from the external storage directory, where /sdcard points on a device.
 *
 * Every way out returns an Intent: Save gives RESULT_OK with "imageurl" (the saved file's path)
 * and "wallpaperCreated"; Discard, Back or a failure give RESULT_CANCELED with "wallpaperCreated"
 * false.
 */
public class CropImage extends Activity {

	// Longest side the picture is decoded at, to keep it in memory.
	private static final int MAX_DECODE_SIDE = 2048;

	private Bitmap source;
	private RectF crop;
	private String savePath;
	private int outputX, outputY;
	private boolean scale;
	private ImageView imageView;
	private float lastX, lastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage);
		setResult(RESULT_CANCELED, new Intent().putExtra("wallpaperCreated", false));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			savePath = extras.getString("save-image-path");
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			scale = extras.getBoolean("scale", false);
			String imagePath = extras.getString("image-path");
			if (imagePath != null) {
				source = loadBitmap(resolve(imagePath));
			}
		}
		if (source == null || savePath == null) {
			Log.e("CropImage", "Nothing to crop or nowhere to save it");
			finish();
			return;
		}
		crop = initialCrop(extras.getInt("aspectX"), extras.getInt("aspectY"));

		View image = findViewById(R.id.image);
		if (image instanceof ImageView) {
			imageView = (ImageView) image;
			imageView.setImageDrawable(new CropDrawable());
			imageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return moveCrop(event);
				}
			});
		}
		View save = findViewById(R.id.save);
		if (save != null) {
			save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveCrop();
				}
			});
		}
		View discard = findViewById(R.id.discard);
		if (discard != null) {
			discard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	static File resolve(String path) {
		if (path.startsWith("/sdcard/")) {
			return new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length()));
		}
		return new File(path);
	}

	private static Bitmap loadBitmap(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	// The largest centred frame of the given ratio; the whole picture when no ratio is given.
	private RectF initialCrop(int aspectX, int aspectY) {
		float width = source.getWidth();
		float height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		float left = (source.getWidth() - width) / 2f;
		float top = (source.getHeight() - height) / 2f;
		return new RectF(left, top, left + width, top + height);
	}

	// Moves the frame with the finger, kept inside the picture.
	private boolean moveCrop(MotionEvent event) {
		Matrix inverse = new Matrix();
		imageView.getImageMatrix().invert(inverse);
		float[] point = {event.getX() - imageView.getPaddingLeft(), event.getY() - imageView.getPaddingTop()};
		inverse.mapPoints(point);
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = Math.max(-crop.left, Math.min(point[0] - lastX, source.getWidth() - crop.right));
			float dy = Math.max(-crop.top, Math.min(point[1] - lastY, source.getHeight() - crop.bottom));
			crop.offset(dx, dy);
			imageView.invalidate();
		}
		lastX = point[0];
		lastY = point[1];
		return true;
	}

	private void saveCrop() {
		Rect area = new Rect();
		crop.round(area);
		area.intersect(0, 0, source.getWidth(), source.getHeight());
		Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
		if (scale && outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}

		File file = resolve(savePath);
		String name = file.getName().toLowerCase();
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
				cropped.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e("CropImage", "Could not save " + file + ": " + e);
			finish();
			return;
		}

		boolean wallpaperCreated = false;
		if (name.contains("-wallpaper.")) {
			try {
				WallpaperManager.getInstance(this).setBitmap(cropped);
				wallpaperCreated = true;
			} catch (Exception e) {
				Log.e("CropImage", "Could not set the wallpaper: " + e);
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("imageurl", file.getPath()).putExtra("wallpaperCreated", wallpaperCreated));
		finish();
	}

	// The picture in its own pixels, shaded outside the crop frame.
	private class CropDrawable extends Drawable {
		private final Paint shade = new Paint();
		private final Paint outline = new Paint();

		CropDrawable() {
			shade.setColor(0x99000000);
			outline.setColor(Color.WHITE);
			outline.setStyle(Paint.Style.STROKE);
			outline.setStrokeWidth(Math.max(2, source.getWidth() / 200f));
		}

		@Override
		public void draw(Canvas canvas) {
			int width = source.getWidth();
			int height = source.getHeight();
			canvas.drawBitmap(source, 0, 0, null);
			canvas.drawRect(0, 0, width, crop.top, shade);
			canvas.drawRect(0, crop.bottom, width, height, shade);
			canvas.drawRect(0, crop.top, crop.left, crop.bottom, shade);
			canvas.drawRect(crop.right, crop.top, width, crop.bottom, shade);
			canvas.drawRect(crop, outline);
		}

		@Override
		public int getIntrinsicWidth() {
			return source.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return source.getHeight();
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
