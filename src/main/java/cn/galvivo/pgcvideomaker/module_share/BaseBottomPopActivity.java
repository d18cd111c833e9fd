/*
 * Empty activity base that adds nothing to BaseActivity yet.
 */
package cn.galvivo.pgcvideomaker.module_share;

import cn.galvivo.basics.BaseActivity;

public class BaseBottomPopActivity extends BaseActivity {
}
