package com.valbeno.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.fragment.PullToRefreshFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valbeno.R;
import com.valbeno.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the guide and gallery screen tests: list rows, dialogs, toasts, pickers and server rows. */
abstract class GuideScreens extends ServerTest {

    /**
     * Every controller that open() builds, so that recreate() can find a screen and closeScreens()
     * can end it after the test.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /** The phone's media store, as the app reads a picked item's file path (_data). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, so a picked path put here is seen by whichever provider instance Robolectric
         * created. Keyed by the exact Uri the screen queries.
         */
        static final Map<Uri, String> sFiles = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and order are ignored, and the cursor has only the _data
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // There is always exactly one row. For a Uri that was never picked, its value is null.
            cursor.addRow(new Object[] {sFiles.get(uri)});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void mediaStore() {
        // Registered under MediaStore.AUTHORITY before each test, so the screen's media store
        // queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Opens the screen as the app starts it; it is closed after the test, so it hears no later test's events. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /** Recreates the screen, as after a rotation or after the system killed it in the background. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T recreate(T screen) {
        for (ActivityController<?> controller : mOpened) {
            if (controller.get() == screen) {
                // recreate() returns a new instance, and the old reference is stale from then on.
                // The controller stays in mOpened, so the new screen is still closed after the
                // test.
                return (T) controller.recreate().get();
            }
        }
        // Only screens built through open() can be recreated.
        throw new AssertionError("not opened");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : mOpened) {
            // Pause, stop and destroy run in the lifecycle's order, once for each screen opened,
            // including recreated ones.
            controller.pause().stop().destroy();
        }
    }

    static Intent intent(Class<?> type) { return new Intent(RuntimeEnvironment.getApplication(), type); }

    static ListView list(Activity activity) {
        // The list fragment's view with android.R.id.list must be a PullToRefreshListView, or the
        // cast fails.
        return list(activity.findViewById(android.R.id.list));
    }

    static ListView list(View pullToRefreshList) {
        return ((PullToRefreshListView) pullToRefreshList).getRefreshableView();
    }

    /** The number of the list fragment's rows (mDatas), and row position as its adapter draws it. */
    static int rows(Activity activity) { return rows(list(activity)); }
    /**
     * Headers and footers do not count. For example, 10 items with 1 header and 1 footer give 8
     * rows.
     */
    static int rows(ListView list) { return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); }
    static View row(Activity activity, int position) { return row(list(activity), position); }
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view for the row, not the one shown
        // on screen. Position 0 is the first row after the headers.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    static void tapRow(Activity activity, int position) { tapRow(list(activity), position); }
    /**
     * The click position is the adapter's, header views included.
     */
    static void tapRow(ListView list, int position) { tapShown(list, row(list, position), position + list.getHeaderViewsCount()); }
    static void tapShown(ListView list, View row, int at) { list.performItemClick(row, at, list.getItemIdAtPosition(at)); }

    /** The first row whose R.id.title reads title, or -1. */
    static int rowTitled(ListView list, String title) {
        for (int i = 0; i < rows(list); i++) {
            TextView text = row(list, i).findViewById(R.id.title);
            // contentEquals is used because getText() returns a CharSequence, which need not be a
            // String.
            if (text != null && title.contentEquals(text.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** The row on the screen whose R.id.title reads title, or null. */
    static View shownTitled(ListView list, String title) {
        // Only the children currently laid out are searched, not every adapter row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * getPositionForView gives the adapter position of an attached row, header views included.
     */
    static void tapShown(ListView list, View row) { tapShown(list, row, list.getPositionForView(row)); }

    /** Pulls the list of the screen's list fragment up from its end, for the next page. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void pullUp(FragmentActivity activity) {
        ((PullToRefreshFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_layout))
                .onPullUpToRefresh((PullToRefreshListView) activity.findViewById(android.R.id.list));
    }

    static String text(View view, int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

    /** The view of the dialog shown under tag, once it is shown. */
    static View dialog(FragmentActivity activity, String tag) {
        // Waits until the dialog is both added under its tag and has its view. Either may be
        // missing just after the dialog is shown.
        waitFor(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Only the latest toast counts. An earlier toast with this text does not satisfy the wait.
     */
    static void waitForToast(String text) { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /** Runs the main looper for a second once the server has had the call, so that its answer is handled. */
    void waitForAnswer(String call) {
        // The server recording the call does not mean its answer has been handled on the main
        // thread.
        waitFor(() -> mServer.mState.calls.contains(call));
        long end = System.currentTimeMillis() + 1000;
        // While waitFor runs, the looper keeps turning until a wall-clock second has passed.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Answers the picker the screen started last with a media store item holding a new file of size bytes. */
    static void pick(Activity screen, String uri, int size) throws IOException {
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // getNextStartedActivity consumes the started intent, so a second call sees the next one.
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The file holds size zero bytes, so the screen sees a file of exactly that length.
        File file = File.createTempFile("picked", ".bin");
        Files.write(file.toPath(), new byte[size]);
        // The path must be registered before the result is delivered, because the screen queries
        // _data while handling it.
        MediaStoreStandIn.sFiles.put(Uri.parse(uri), file.getAbsolutePath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /** Takes a photo of size bytes through the screen's 拍照 choice: the camera writes the file it was given. */
    static void takePhoto(FragmentActivity screen, int size) throws IOException {
        shadowOf(screen).receiveResult(startCamera(screen, size), Activity.RESULT_OK, new Intent());
    }

    /** Chooses 拍照 and lets the camera write the file it was given; answers the camera's intent. */
    static Intent startCamera(FragmentActivity screen, int size) throws IOException {
        ((ViewGroup) dialog(screen, "select").findViewById(R.id.select_list)).getChildAt(0).performClick();
        // The first child of select_list is the 拍照 choice.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file is written at the EXTRA_OUTPUT path, as a camera does. The result intent
        // carries no data.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[size]);
        return camera;
    }

    JsonObject serverRow(String list, String key, Object value) {
        // Locked because the server thread changes mState. The deep copy is a snapshot the test
        // can read or change without touching the server's row.
        synchronized (mServer.mState) {
            JsonObject row = mServer.mState.find(list, key, value);
            return row == null ? null : row.deepCopy();
        }
    }

    /** Adds n copies of the row of list whose key is id, as older rows with the keys firstId on. */
    void addCopies(String list, String key, int id, int firstId, int n) {
        synchronized (mServer.mState) {
            for (int i = firstId; i < firstId + n; i++) {
                // The source row is looked up again for each copy. If no row has key id, this
                // throws.
                JsonObject row = mServer.mState.find(list, key, id).deepCopy();
                row.addProperty(key, i);
                // add_time falls as the key rises, so higher keys are older. For example, keys 10
                // and 11 get 1599999999990 and 1599999999989.
                row.addProperty("add_time", 1600000000000L - i);
                mServer.mState.list(list).add(row);
            }
        }
    }

    boolean follows(int userId, int otype, int toId) {
        synchronized (mServer.mState) {
            // A follow matches only when user_id, otype and to_id are all equal. getAsInt throws
            // if a row lacks one of them.
            for (JsonElement element : mServer.mState.list("follows")) {
                JsonObject follow = element.getAsJsonObject();
                if (follow.get("user_id").getAsInt() == userId && follow.get("otype").getAsInt() == otype
                        && follow.get("to_id").getAsInt() == toId) {
                    return true;
                }
            }
            return false;
        }
    }
}
