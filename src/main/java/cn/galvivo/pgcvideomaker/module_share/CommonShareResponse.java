/*
 * Server reply listing share targets and extra actions; both reuse RequestShareBody's fields, and
 * an action may also carry a route map and dialog texts.
 */
package cn.galvivo.pgcvideomaker.module_share;

import cn.galvivo.pgcvideomaker.module_share.bean.RequestShareBody;

import java.util.List;
import java.util.Map;

public class CommonShareResponse {
  public List<CommonShareItem> share_list;
  public List<CommonShareAction> action_list;

  public static class CommonShareItem extends RequestShareBody {
    public String icon_url;
    public String title;
  }

  public static class CommonShareAction extends RequestShareBody {
    public Map<?, ?> route;
    public String icon_url;
    public String title;
    /**
     * Stays null unless the response fills it.
     */
    public DialogInfo dialog;
  }

  public static class DialogInfo {
    public String title;
    public String content;
    public String leftBtn;
    public String rightBtn;
  }
}
