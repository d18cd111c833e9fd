/*
 * Empty marker type: carries no data, only its type signals a share click.
 */
package cn.galvivo.pgcvideomaker.module_share;

public class ShareClickEvent {
}
