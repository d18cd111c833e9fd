/*
 * Holds two layout ids; shareItemLayout is the item view for both share adapters.
 */
package cn.galvivo.pgcvideomaker.module_share;

public final class ShareLayoutIds {
  public static final int secondaryLayout;
  public static final int shareItemLayout;

  static {
    secondaryLayout = 2131492986;
    shareItemLayout = 2131493065;
  }
}
