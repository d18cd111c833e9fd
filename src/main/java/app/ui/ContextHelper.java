/*
 * Extends the Context holder with an overridable onEvent callback that takes an Integer id and a
 * String.
 */
package app.ui;

import android.content.Context;

public class ContextHelper extends ContextHolder {

  /** Does nothing by default. */
  public void onEvent(Integer myId, String value) {   }

  public ContextHelper(Context context) {
    super(context);
  }
}
