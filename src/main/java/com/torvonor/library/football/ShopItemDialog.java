/*
 * Dialog that shows a purchased shop item and lets the user choose what to do with it. It reports
 * each choice through ShopItemDialogListener, passing the stored productId. Call configureDialog
 * only after onCreate has run, because configureDialog writes to views that onCreate looks up.
 */
package com.torvonor.library.football;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ShopItemDialog extends Dialog implements OnClickListener {

	public ShopItemDialogListener listener;
	public Button buttonOne, buttonTwo;
	public TextView titleTV, itemMessageTV;
	public String productId;
	public String purchaseType;

	public String titleText;
	public String buttonOneText;
	public String buttonTwoText;

	public ShopItemDialog(Context context) {
		super(context);
		// The cast requires the hosting context to implement ShopItemDialogListener; otherwise
		// construction throws ClassCastException.
		this.listener = (ShopItemDialogListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window feature requests once
		// content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopitemdialog_layout);

		this.buttonOne = (Button) findViewById(R.id.one_btn);
		this.buttonTwo = (Button) findViewById(R.id.two_btn);

		this.buttonOne.setOnClickListener(this);
		this.buttonTwo.setOnClickListener(this);

		this.titleTV = (TextView) findViewById(R.id.title);
		this.itemMessageTV = (TextView) findViewById(R.id.item_message);

	}

	/**
	 * Requires the dialog to be shown or created first, since titleTV and the buttons are null
	 * until onCreate. purchaseType must be non-null.
	 */
	public void configureDialog(String title, String purchaseType, String productId) {
		this.productId = productId;
		this.purchaseType = purchaseType;
		titleTV.setText(title);
		// "internal" leaves a single OK button. Any other value shows both buttons as wallpaper
		// choices.
		if (purchaseType.equals("internal")) {
			itemMessageTV.setText("Thank you for choosing this item. This item is already purchased.");
			buttonOne.setText("OK");
			buttonTwo.setVisibility(View.GONE);
		} else {
			itemMessageTV
					.setText("Thank you for purchasing this wallpaper. Please choose where you want to show this wallpaper:");
			buttonOne.setText("Set as Device Wallpaper");
			buttonOne.setVisibility(View.VISIBLE);
			buttonTwo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.one_btn:
			// Only "external" reaches the listener here. For "internal" or any other value, this
			// button just closes the dialog.
			if (purchaseType.equals("external")) {
				listener.setDeviceWallpaper(productId);
			}
			dismiss();
			break;

		case R.id.two_btn:
			listener.setAppWallpaper(productId);
			dismiss();
			break;

		default:
			break;
		}
	}

}
