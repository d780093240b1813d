/*
 * The start command (see README): starts the stand-in servers, opens the app's launcher screen
 * under Robolectric and prints the category rows its first screen shows. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.lib.android.R;
import com.brasanix.lib.android.ui.activity.MCLibAppChinaBundleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer stub = StubServer.start(0);
        try {
            MCLibAppChinaBundleActivity activity = Robolectric.buildActivity(MCLibAppChinaBundleActivity.class)
                    .setup().get();
            ListView list = (ListView) activity.findViewById(R.id.mcLibAppChinaListView);
            long deadline = System.currentTimeMillis() + 20000;
            while ((list.getAdapter() == null || list.getAdapter().getCount() == 0)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ListAdapter adapter = list.getAdapter();
            int rows = adapter == null ? 0 : adapter.getCount();
            System.out.println("Categories (" + rows + " rows):");
            for (int i = 0; i < rows; i++) {
                View row = adapter.getView(i, null, list);
                System.out.println("  " + name(row, R.id.leftCategoryModelName) + " | "
                        + name(row, R.id.rightCategoryModelName));
            }
        } finally {
            stub.stop();
        }
    }

    private static String name(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        return text == null ? "" : text.toString();
    }
}
