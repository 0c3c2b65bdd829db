/*
 * Starts the app through the AppRun harness, follows it from the launcher to MainActivity, and
 * checks that the home and me tabs both show. It then reads the hot-merchant grid on the home tab
 * and requires exactly two merchants, in a fixed order.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.MerchantInfo;

/** From the launcher, behind the check, to the main screen and its home tab's hot merchants. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainStartTest {

    @Test
    public void launcherOpensMainWithTheCitysHotMerchants() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        assertTrue(main.findViewById(R.id.main_tab_home).isShown());
        assertTrue(main.findViewById(R.id.main_tab_me).isShown());
        GridView grid = (GridView) main.findViewById(R.id.hot_merchant_banner_grid_view);
        // The adapter is filled after the screen opens, so the test polls for up to 10 seconds. A
        // null adapter or an empty one both keep it waiting.
        assertTrue("the home tab shows hot merchants",
                run.idleUntil(10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((MerchantInfo) adapter.getItem(i)).getMerchantName());
        }
        // Comparing the list's toString fixes both the merchant names and their order.
        assertEquals("[Pearl River Dim Sum, Tianhe Cinema]", names.toString());
    }
}
