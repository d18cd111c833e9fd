/*
 * Plain holder for the id, kind, place and action of a share-action request.
 */
package cn.galvivo.pgcvideomaker.module_share;

public class CommonShareActionRequest {
  public String id;
  public String kind;
  public String place;
  public String action;
}
