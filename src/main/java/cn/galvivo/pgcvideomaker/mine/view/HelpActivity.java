/*
 * Hosts a FeedBackFragment in the container and tells it the soft keyboard's height as the window
 * layout changes. The static launchers put an optional "path" or "content" extra on the intent and
 * can start the screen in a new task. onCreate copies those extras into the fragment's arguments.
 * A global layout listener compares the screen height with the bottom of the visible frame and
 * forwards the difference only when it changes.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.DensityUtils;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.module_chat.util.IntentUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mobile.auth.R;

@Route(path= "/mine/view/help_activity")
public class HelpActivity extends SimpleBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    public FeedBackFragment feedBackFragment;
    /**
     * Starts at -1 so the first layout pass always differs and sends an initial margin to the
     * fragment.
     */
    public int keyboardHeight = -1;

    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }
    /**
     * Puts only the content extra on the intent, so the fragment receives a null path.
     */
    public static void showActivity(Context context,String content, boolean isNewTask) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("content",content);
        if (isNewTask) {
            IntentUtil.startActivityInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }
    /**
     * Passes a null path, so the fragment receives neither path nor content.
     */
    public static void showActivityInNewTask(Context context, boolean isNewTask) {
        showActivityInNewTask(context,null,isNewTask);
    }
    public static void showActivityInNewTask(Context context,String path, boolean isNewTask) {

        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("path",path);
        if (isNewTask) {
            IntentUtil.startActivityInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.layout_help_activity;
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is created on first launch, reused after restore, and receives path and
        // content, either of which may be null.
        setContentView(R.layout.layout_help_activity);
        String path = this.getIntent().getStringExtra("path");
        String content = this.getIntent().getStringExtra("content");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a recreated activity can already hold the fragment; on first launch
        // savedInstanceState is null and the lookup is skipped.
        Fragment restored = savedInstanceState != null ? fragmentManager.findFragmentById(R.id.container) : null;
        if (restored instanceof FeedBackFragment) {
            feedBackFragment = (FeedBackFragment) restored;
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            feedBackFragment = new FeedBackFragment();
            Bundle bundle = new Bundle();
            bundle.putString("path",path);
            bundle.putString("content",content);
            feedBackFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container,feedBackFragment);
            // Lets the add go through even after state has been saved, accepting that it may be
            // lost if the activity is later restored from that earlier state.
            fragmentTransaction.commitAllowingStateLoss();
        }
        findViewById(2131297462).setOnClickListener(this);
        // Registered on the decor view's tree, so onGlobalLayout runs after every layout pass of
        // the window, including keyboard show and hide.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //获取当前界面可视部分
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = DensityUtils.getScreenHeight(this);
        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
        int heightDifference = screenHeight - r.bottom;

        // Example: with a screen height of 2400 and a visible bottom of 1500, the difference is
        // 900 and is forwarded. When the keyboard hides and the bottom returns to 2400, 0 is
        // forwarded, and repeated equal values are skipped.
        if (keyboardHeight != heightDifference) {
            keyboardHeight = heightDifference;
            // feedBackFragment is assigned in onCreate before this listener is registered, so it
            // is set by the time this runs.
            feedBackFragment.setInputBottomMargin(keyboardHeight);

        }
    }
}
