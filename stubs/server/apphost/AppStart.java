// The app-start command (see README): starts the app as Android would, under Robolectric, from the
// manifest's launcher activity through the splash screen to MainActivity, against the running stub
// server that -Dcaijie.server names, and prints what the first screen shows.
package apphost;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.service.CacheDetailService;
import com.raldevan.caijie.service.VideoDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppRunner;

@RunWith(AppRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.bindServices(app, CacheDetailService.class, VideoDownloadService.class);
        MainActivity main = Host.launch(app, MainActivity.class);

        LinearLayout tabs = main.findViewById(R.id.ll_radiogroup_content);
        StringBuilder out = new StringBuilder("\n== " + main.getString(R.string.app_name) + " ==\n频道:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            out.append(' ').append(((TextView) tabs.getChildAt(i)).getText());
        }
        // the first page is the first list in the pager
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_content)).getRefreshableView();
        Host.waitFor("the first channel's news", () -> titles(list).length() > 0);
        out.append("\n新闻:").append(titles(list));
        System.out.println(out);
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NewsSimpleInfo) {
                titles.append("\n  ").append(((NewsSimpleInfo) list.getItemAtPosition(i)).title);
            }
        }
        return titles.toString();
    }
}
