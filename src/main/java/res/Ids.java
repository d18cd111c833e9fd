package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Ids {

    private Ids() {
    }

    public static final int actionButton = R.id.actionButton;
    public static final int arrow = R.id.arrow;
    public static final int backButton = R.id.backButton;
    public static final int bottomBar = R.id.bottomBar;
    public static final int chatContainer = R.id.chatContainer;
    public static final int close = R.id.close;
    public static final int followBanner = R.id.followBanner;
    public static final int followButton = R.id.followButton;
    public static final int headerButtonIcon = R.id.headerButtonIcon;
    public static final int headerIcon = R.id.headerIcon;
    public static final int hint = R.id.hint;
    public static final int next = R.id.next;
    public static final int noticeLayout = R.id.noticeLayout;
    public static final int statusBar = R.id.statusBar;
    public static final int statusClose = R.id.statusClose;
    public static final int statusText = R.id.statusText;
    public static final int subtitle = R.id.subtitle;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tabText = R.id.tabText;
    public static final int title = R.id.title;
    public static final int titleLayout = R.id.titleLayout;
    public static final int topBar = R.id.topBar;
    public static final int viewPager = R.id.viewPager;
}
