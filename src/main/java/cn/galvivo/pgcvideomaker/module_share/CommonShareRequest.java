/*
 * Plain holder for the id, kind and place of a share request.
 */
package cn.galvivo.pgcvideomaker.module_share;

public class CommonShareRequest {
  public String id;
  public String kind;
  public String place;
}
