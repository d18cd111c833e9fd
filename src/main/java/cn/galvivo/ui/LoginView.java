/*
 * Inflates the login entry layout into this view, keeps its info text for later updates, and
 * forwards taps on the title text to a registered OnLoginClickListener.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import app.ui.dialog.OnLoginClickListener;

/**
 * ClassName    : LoginView
 * Function     : 登录入口的View
 * <p>
 */
public class LoginView extends LinearLayout implements View.OnClickListener{
    public Context context;
    public TextView loginInfoView ;
    public OnLoginClickListener clickListener;

    public LoginView(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0 so that inflation and view lookup happen only in the
        // three-argument constructor.
        this(context,attrs,0);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
        // The layout is attached to this view (attachToRoot true), so the findViewById calls below
        // find its children directly.
        LayoutInflater.from(context).inflate(LayoutRes.view_login,this,true);
        loginInfoView = findViewById(IdRes.login_info);
        TextView loginTitle = findViewById(IdRes.login_title);
        loginTitle.setOnClickListener(this);

        ImageView loginIcon = findViewById(IdRes.login_icon);

    }

    @Override
    public void onClick(View v) {

        // A tap before setClickListener has been called does nothing.
        if (clickListener != null){
            clickListener.onLoginClick() ;
        }

    }

    public void setClickListener(OnLoginClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setLoginInfo(String loginInfo){
        // Calls the view found during construction, so the layout must contain the login_info id.
        loginInfoView.setText(loginInfo);
    }
}
