/*
 * Holds four string resource ids; SharePresenter uses permissionTitle and permissionMessage for
 * the storage permission prompt.
 */
package cn.galvivo.pgcvideomaker.module_share;

public final class ShareStringIds {
  public static final int firstString;
  public static final int permissionMessage;
  public static final int permissionTitle;
  public static final int fourthString;

  static {
    firstString = 2131820629;
    permissionMessage = 2131820863;
    permissionTitle = 2131820868;
    fourthString = 2131820898;
  }
}
