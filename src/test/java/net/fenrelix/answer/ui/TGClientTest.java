/*
 * Checks that TGClient reports both kinds of failure through IDataBack.onFailure: a reply with a
 * non-zero code, and a request that cannot connect. Result records the failure arguments and sets
 * done on either callback, so waitFor can stop on success or failure alike.
 */
package net.fenrelix.answer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;

import java.net.ServerSocket;

import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;

import org.junit.Test;

public class TGClientTest extends AppTest {

    static class Result extends IDataBack<JsonObject> {
        boolean done;
        Throwable error;
        int code;
        String msg;

        @Override
        public void onSuccess(JsonObject data) {
            done = true;
        }

        @Override
        public void onFailure(Throwable error, int code, String msg) {
            this.done = true;
            this.error = error;
            this.code = code;
            this.msg = msg;
        }
    }

    @Test
    public void errorCodesAndIoErrorsReachOnFailure() throws Exception {
        // A 401 reply fails with no Throwable and passes the server's code and msg through
        // unchanged.
        server.reply("user/chk", "{\"code\":401,\"msg\":\"请登录\"}");
        Result refused = new Result();
        TGClient.userChk(refused);
        waitFor(() -> refused.done);
        assertNull(refused.error);
        assertEquals(401, refused.code);
        assertEquals("请登录", refused.msg);

        int closedPort;
        // Binding port 0 and closing the socket yields a port nothing listens on; pointing
        // tgclient.base_url there forces a connection failure, reported with a Throwable and code
        // -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("tgclient.base_url", "http://localhost:" + closedPort + "/");
        Result unreachable = new Result();
        TGClient.userChk(unreachable);
        waitFor(() -> unreachable.done);
        assertNotNull(unreachable.error);
        assertEquals(-1, unreachable.code);
    }
}
