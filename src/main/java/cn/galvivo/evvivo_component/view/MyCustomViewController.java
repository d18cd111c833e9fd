package cn.galvivo.evvivo_component.view;

import android.view.View;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.utils.LogUtils;
import com.tencent.mtt.hippy.views.custom.HippyCustomPropsController;

/**
 * 自定义属性Controller
 */
@HippyController(name = "CustomProps")
public class MyCustomViewController extends HippyCustomPropsController {

  /**
   * Registers the customString prop; Evvivo calls this setter when the prop is set, passing the
   * target view and the string value.
   */
  @HippyControllerProps(name = "customString", defaultType = HippyControllerProps.STRING)
  public void setCustomString(View view, String text){
    // Only logs the value; the view is not changed.
    LogUtils.d("MyCustomViewController", "setCustomString: text="+text);
  }

}
