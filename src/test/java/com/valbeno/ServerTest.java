package com.valbeno;

import com.common.library.utils.GsonUtils;
import com.valbeno.api.BaseResponseHandler;
import com.valbeno.api.app.UserRequest;
import com.valbeno.api.app.response.SaltResponse;
import com.valbeno.api.app.response.UserLoginResponse;
import com.valbeno.app.BSApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ShopServer;

/** Base of the tests: the app in Robolectric, the stand-in shop server started and reset to its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected ShopServer mServer;

    @Before
    public void startServer() throws Exception {
        // A server is started per test from its seed, so tests share no server state.
        mServer = ShopServer.start();
    }

    /** Signs in through the app's own salt and login requests and keeps the user, as the login screen does. */
    protected static UserLoginResponse login(String name, String password) {
        UserRequest request = new UserRequest();
        Body salt = new Body();
        request.userSalt(name, salt);
        // The salt is stored before the login request is made, in the order the login screen uses.
        BSApplication.getInstance().putSalt(GsonUtils.fromJson(salt.await(), SaltResponse.class).salt);
        Body login = new Body();
        request.userLogin(name, password, login);
        UserLoginResponse response = GsonUtils.fromJson(login.await(), UserLoginResponse.class);
        // Only a successful login stores the user; a failed one leaves what was stored before.
        if (response.status == 0) {
            BSApplication.getInstance().putUserInfo(response.user_info);
        }
        return response;
    }

    /** A handler that keeps the body it is handed. */
    protected static class Body extends BaseResponseHandler {
        /**
         * The reference is atomic since the callback may set it on another thread while await
         * polls.
         */
        final AtomicReference<String> mBody = new AtomicReference<>();

        public Body() {
            super(org.robolectric.RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(String response) {
            mBody.set(response);
        }

        public String await() {
            // This times out after ten seconds if onSuccess never runs.
            waitFor(() -> mBody.get() != null);
            return mBody.get();
        }
    }

    /** Destroys the fragment's view and builds it again, the fragment kept, as when it comes back from the back stack. */
    public static void rebuildView(android.support.v4.app.Fragment fragment) {
        android.support.v4.app.FragmentManager manager = fragment.getFragmentManager();
        manager.beginTransaction().detach(fragment).commit();
        // Each transaction runs at once, so the view is destroyed before attach builds it again.
        manager.executePendingTransactions();
        manager.beginTransaction().attach(fragment).commit();
        manager.executePendingTransactions();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The main looper is idled between checks so callbacks posted to the main thread can
            // run. The 10 ms sleep lets other threads progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
