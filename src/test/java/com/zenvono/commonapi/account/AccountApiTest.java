/*
 * Calls the account API against the stub server that TestEnv starts and checks the code and data
 * each call hands to its callback. Each test passes a fresh Answer to one API call and polls until
 * a code arrives, expecting 1 for a success and 0 for each refusal.
 */
package com.zenvono.commonapi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.fenbenia.runner.TestEnv;
import com.zenvono.commonapi.util.ApiInitializer;
import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    /** What a request answered: the code and data (or message) that ResponseCallback hands on. */
    static class Answer extends ResponseCallback {
        /**
         * Stays null until a callback fires; run polls it to know that the request has ended.
         */
        Integer code;
        String data;

        Answer(Application app) {
            super(app);
        }

        @Override
        public void beginOnNetWork() {
        }

        @Override
        public void onResult(int ret, String data) {
            this.code = ret;
            this.data = data;
        }

        @Override
        public void failedOnError(int statusCode, String error) {
            this.code = statusCode;
            this.data = error;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        app = RuntimeEnvironment.getApplication();
        ApiInitializer.init(app);
        // The app id and signing key are static, so setUp resets them before each test and the
        // wrong key set in the second test does not carry over.
        HttpUtil.appId = TestEnv.APP_ID;
        HttpUtil.signKey = TestEnv.APP_KEY;
    }

    /**
     * Hands a fresh Answer to the call and fails with "no answer" if the wait gives up before a
     * code arrives.
     */
    private Answer run(java.util.function.Consumer<Answer> call) throws Exception {
        final Answer answer = new Answer(app);
        call.accept(answer);
        assertTrue("no answer", TestEnv.await(() -> answer.code != null));
        return answer;
    }

    @Test
    public void registerThenLoginReturnsTheUserAndRefusesAWrongPassword() throws Exception {
        // Taking nanoTime mod 100000 keeps the name short while making a clash with earlier
        // registrations unlikely.
        String name = "runner" + System.nanoTime() % 100000;
        Answer registered = run(a -> AccountApi.getInstance().register(app, name, "secret12", a));
        // The data doubles as the assertion message, so a refused registration shows the server's
        // text.
        assertEquals(registered.data, 1, (int) registered.code);
        assertEquals(name, UserInfo.fromJson(registered.data).getUsername());

        Answer loggedIn = run(a -> AccountApi.getInstance().login(app, name, "secret12", a));
        assertEquals(1, (int) loggedIn.code);
        UserInfo user = UserInfo.fromJson(loggedIn.data);
        assertNotNull(user);
        assertEquals(name, user.getUsername());
        // Login must return the same uid that registration returned.
        assertEquals(UserInfo.fromJson(registered.data).getUid(), user.getUid());

        Answer refused = run(a -> AccountApi.getInstance().login(app, name, "wrong-pass", a));
        assertEquals(0, (int) refused.code);
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
        HttpUtil.signKey = "not-the-app-key";
        Answer answer = run(a -> AccountApi.getInstance().fetchUsername(app, a));
        assertEquals(0, (int) answer.code);
    }
}
