/*
 * Callback pair reporting whether a request code finished with a Bundle or failed.
 */
package com.torvonor.library.football;

import android.os.Bundle;

public interface FbcResponseHandler {
  public void onFacebookHelperCompleted(int requestCode, Bundle values);
  public void onFacebookHelperFailed(int requestCode);
}
