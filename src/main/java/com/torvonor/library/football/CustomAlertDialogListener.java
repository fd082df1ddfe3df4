/*
 * Callbacks that CustomAlertDialog calls, one per button, just before it dismisses itself.
 */
package com.torvonor.library.football;

public interface CustomAlertDialogListener {

    void onButtonOneClick();
    void onButtonTwoClick();

}
