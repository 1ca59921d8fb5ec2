package com.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the mall tests: the lists, rows and texts the screens show. */
public abstract class MallTest extends ServerTest {

    /** The list of a list screen (a PullToRefreshFragment). */
    protected static ListView list(Fragment fragment) {
        return ((PullToRefreshListView) fragment.getView().findViewById(android.R.id.list)).getRefreshableView();
    }

    /** The number of data rows a list shows. */
    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view a list shows for data row position, scrolled to and laid out. */
    protected static View row(ListView list, int position) {
        // Scrolling lays the row out, since only laid-out rows are children. getChildAt counts
        // from the first visible row.
        list.setSelection(list.getHeaderViewsCount() + position);
        ShadowLooper.idleMainLooper();
        // For example, one header, position 5 and first visible 4 give child 2.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity's own fragments are searched, not their child fragments, and the first
        // instance wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The child of group whose tag is tag's (e.g. the pager page of an ad). */
    protected static View tagged(ViewGroup group, java.util.function.Predicate<Object> tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // The first child whose tag passes the test is returned; if none does, the method
            // throws.
            if (tag.test(group.getChildAt(i).getTag())) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no such child");
    }

    /** The activity the screen started last, as the user would see it next. */
    protected static Intent started(Activity activity) {
        // The intent is consumed, so the same start is not returned twice.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started");
        }
        return intent;
    }
}
