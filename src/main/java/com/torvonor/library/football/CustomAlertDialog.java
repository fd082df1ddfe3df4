/*
 * A two-button dialog with a title. The constructor only stores the title and button labels, and
 * onCreate inflates the layout and applies them when the dialog is first shown. Tapping either
 * button calls the matching listener callback and then dismisses the dialog.
 */
package com.torvonor.library.football;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    private CustomAlertDialogListener listener;
    private Button buttonOne, buttonTwo;
    private TextView title;
    private String titleText, buttonOneText, buttonTwoText;

    public CustomAlertDialog(Context context, CustomAlertDialogListener listener, String title, String buttonOneText, String buttonTwoText) {
        super(context);

        this.listener = listener;
        this.titleText = title;
        this.buttonOneText = buttonOneText;
        this.buttonTwoText = buttonTwoText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because requesting a window feature after the
        // content is set throws an exception.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customalertdialog_layout);

        buttonOne = findViewById(R.id.one_btn);
        buttonTwo = findViewById(R.id.two_btn);

        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);

        buttonOne.setText(buttonOneText);
        buttonTwo.setText(buttonTwoText);

        title = findViewById(R.id.title);
        title.setText(titleText);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_btn :
                // The callback runs before dismiss, so it sees the dialog still showing.
                listener.onButtonOneClick();
                dismiss();
                break;
            case R.id.two_btn :
                listener.onButtonTwoClick();
                dismiss();
        }


    }

}
