/*
 * Tests ApiService calls built by ApiClient against a local ShopServer. setUp points
 * AppConst.server_url at the stub's port before building the client, because ApiClient reads that
 * URL when get is called.
 */
package com.tc.closetshare;

import static org.junit.Assert.assertEquals;

import com.tc.closetshare.base.ApiClient;
import com.tc.closetshare.base.AppConst;
import com.tc.closetshare.model.response.BaseResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stub.shop.ShopServer;

public class ApiServiceTest {
    ShopServer shop;
    ApiService api;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer(0);
        AppConst.server_url = "http://localhost:" + shop.server.getAddress().getPort();
        api = ApiClient.get();
    }

    @After
    public void tearDown() {
        shop.server.stop(0);
    }

    @Test
    public void selectMnoFromMid() throws Exception {
        // The String body is read as plain text through the scalars converter.
        assertEquals("1002", api.selectMnoFromMid("bob").execute().body());
    }

    @Test
    public void insertUpdatePushToken() throws Exception {
        // The first token for a user inserts, and a second updates and replaces the stored token.
        // A user the server does not know gets result "fail".
        BaseResponse r = api.insertUpdatePushToken("alice", "t1", "A", "Y").execute().body();
        assertEquals("insert", r.message);
        r = api.insertUpdatePushToken("alice", "t2", "A", "N").execute().body();
        assertEquals("update", r.message);
        assertEquals("t2", shop.tokens.get("alice"));
        r = api.insertUpdatePushToken("nobody", "t3", "A", "Y").execute().body();
        assertEquals("fail", r.result);
    }
}
