package com.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.wechat.WeChatStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests: screens opened and closed again, list rows, dialogs. */
public abstract class AccountTestBase extends ServerTest {

    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    protected <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        // The controller is kept so closeScreens can tear the screen down after the test.
        mOpened.add(controller);
        return controller.get();
    }

    /** Closes the screens (they leave the EventBus) and takes the stand-ins' accounts away. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : mOpened) {
            try {
                // The full pause, stop and destroy runs so screens leave the EventBus. A screen
                // the test already ended may throw, which is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        // Clearing both accounts makes the next test start with no QQ or WeChat account.
        Tencent.setAccount(null, null, null, null);
        WeChatStandIn.setAccount(null, null, 0, null);
    }

    /** The list of the fragment that a fragment host screen shows. */
    protected static ListView list(FragmentActivity activity) {
        // The fragment must sit in R.id.content_layout.
        return list(activity.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView());
    }

    protected static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(android.R.id.list)).getRefreshableView();
    }

    protected static int rows(ListView list) {
        // For example, 12 items with one header and one footer give 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i (headers not counted) as the list's adapter draws it. */
    protected static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new view, not the one on screen.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(ListView list, int i) {
        // A null view is passed; the position is shifted past the headers.
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
    }

    /** The first row whose R.id.title shows title. */
    protected static int find(ListView list, String title) {
        for (int i = 0; i < rows(list); i++) {
            TextView text = (TextView) row(list, i).findViewById(R.id.title);
            // contentEquals compares the shown CharSequence, so styled text matches too. If no row
            // matches, the method throws.
            if (text != null && title.contentEquals(text.getText())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The dialog fragment shown under tag, once shown. */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        // The pending show transaction runs first; the result is null if nothing was shown under
        // tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
