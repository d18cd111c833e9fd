package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.AppInfo;
import cn.galvivo.pgcvideomaker.MineTestAccount;
import cn.galvivo.pgcvideomaker.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** J47: About shows the version; check update asks the server, which has no newer version. */
    @Test
    public void showsVersionAndChecksUpdate() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(AppInfo.getVersionName(), ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.updateTv).performClick();
        MineTestAccount.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
