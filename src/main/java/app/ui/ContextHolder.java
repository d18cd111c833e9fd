/*
 * Keeps an Android Context in a public, mutable field for subclasses and callers.
 */
package app.ui;

import android.content.Context;

public class ContextHolder {

  public Context context;

  public ContextHolder(Context context) {
    this.context = context;
  }
}
