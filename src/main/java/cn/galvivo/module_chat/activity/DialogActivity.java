/*
 * Activity base whose finish plays the finishEnter and finishExit transition. fade starts true,
 * and setFade(false) turns the animation off.
 */
package cn.galvivo.module_chat.activity;

import cn.galvivo.basics.BaseActivity;

import app.ui.AnimRes;

/**
 *
 * finish时可以带有过渡动画的Activity
 *
 * @see BaseActivity
 *
 */
public class DialogActivity extends BaseActivity {

    public boolean fade=true;

    @Override
    public void finish() {
        super.finish();
        if (fade){
            overridePendingTransition(AnimRes.finishEnter,AnimRes.finishExit);
        }
    }

    /**@param fade 是否要渐隐*/
    public void setFade(boolean fade) {
        this.fade = fade;
    }
}
