package com.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valbeno.activity.MainActivity;
import com.valbeno.fragment.CatListFragment;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the article, topic and share tests: screens opened as the app opens them, their list rows. */
public abstract class ReadingTest extends ServerTest {

    /** Signs in as demo and opens the main screen on the tab of that button. */
    protected static MainActivity mainScreenOn(int tabButton) {
        // The sign-in happens before the screen is built, so it starts with the user stored.
        login("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabButton).performClick();
        return main;
    }

    protected static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the activity started last, which must be of that class. */
    protected static <A extends Activity> A openNext(Activity from, Class<A> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** The first fragment of that class (the nth with index) the activity holds, its fragments' own ones included. */
    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type, int index) {
        // This is a copy, since the loop appends child fragments to it; the index loop then visits
        // those too, breadth first.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment fragment = all.get(i);
            // Only added fragments are searched for children, and null entries are skipped.
            if (fragment != null && fragment.isAdded() && fragment.getChildFragmentManager().getFragments() != null) {
                all.addAll(fragment.getChildFragmentManager().getFragments());
            }
            // index counts down only on a match, so index 0 returns the first match and 1 the
            // second.
            if (type.isInstance(fragment) && index-- == 0) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The University tab's list of the subcategories of parentId. */
    protected static CatListFragment catList(MainActivity main, int parentId) {
        // There is no end test: fragment() throws AssertionError once the matches run out, so a
        // parentId with no list fails there.
        for (int i = 0; ; i++) {
            CatListFragment list = fragment(main, CatListFragment.class, i);
            if (list.getArguments().getInt("parent_id") == parentId) {
                return list;
            }
        }
    }

    protected static ListView list(Fragment fragment) {
        return ((PullToRefreshListView) fragment.getView().findViewById(android.R.id.list)).getRefreshableView();
    }

    /** The list's rows, without its header and footer views. */
    protected static int rows(Fragment fragment) {
        ListView list = list(fragment);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i (from 0, after the headers) as the list shows it. */
    protected static View row(Fragment fragment, int i) {
        ListView list = list(fragment);
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    protected static View clickRow(Fragment fragment, int i) {
        // The row is built fresh by the adapter, not taken from the screen.
        ListView list = list(fragment);
        View row = row(fragment, i);
        // The row's index is passed as the item id too.
        list.performItemClick(row, i + list.getHeaderViewsCount(), i);
        return row;
    }

    /** The index of the first row showing the text, or -1. */
    protected static int rowWith(Fragment fragment, String text) {
        for (int i = 0; i < rows(fragment); i++) {
            // Each row is built anew by the adapter for the check, so the search does not depend
            // on scrolling.
            if (shows(row(fragment, i), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the view or one of its children shows the text. */
    protected static boolean shows(View view, String text) {
        // The whole text must match exactly. The search goes depth first through the children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether the server holds a follow of user 1 (demo) of the kind otype on toId. */
    protected boolean demoFollows(int otype, int toId) {
        for (com.google.gson.JsonElement element : mServer.mState.list("follows")) {
            JsonObject follow = element.getAsJsonObject();
            // User 1 is demo in the seed.
            if (follow.get("user_id").getAsInt() == 1 && follow.get("otype").getAsInt() == otype
                    && follow.get("to_id").getAsInt() == toId) {
                return true;
            }
        }
        return false;
    }

    /** Adds n articles to category cat on the server, older than the seed's, titled "<title> 1".."<title> n". */
    protected void addArticles(int cat, int n, String title) {
        for (int i = 1; i <= n; i++) {
            JsonObject article = new JsonObject();
            article.addProperty("article_id", 100 + i);
            article.addProperty("cat_id", cat);
            article.addProperty("title", title + " " + i);
            article.addProperty("description", "");
            article.addProperty("author", "2");
            article.addProperty("keywords", "");
            article.addProperty("view_num", 0);
            article.addProperty("is_share_point", 0);
            // Each article is one millisecond older than the one before. For example, n = 3 gives
            // ids 101, 102 and 103 at 1599999999999, 1599999999998 and 1599999999997.
            article.addProperty("add_time", 1600000000000L - i);
            mServer.mState.list("articles").add(article);
        }
    }
}
