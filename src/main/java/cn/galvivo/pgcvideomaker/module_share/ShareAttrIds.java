/*
 * Holds four int identifiers assigned once in a static initializer.
 */
package cn.galvivo.pgcvideomaker.module_share;

public final class ShareAttrIds {
  public static final int firstAttrId;
  public static final int secondAttrId;
  public static final int thirdAttrId;
  public static final int fourthAttrId;

  static {
    firstAttrId = 2130771987;
    secondAttrId = 2130771988;
    thirdAttrId = 2130771990;
    fourthAttrId = 2130771991;
  }
}
