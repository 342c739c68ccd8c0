package com.symetor.publicservice.outbound;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.publicservice.outbound.pojo.AccessProxy;
import com.symetor.publicservice.outbound.pojo.ResponseMessage;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

import platform.OpenPlatformStandIn;

/**
 * Runs the stand-in platform of stubs/ on a free port for a test class.
 */
public class StandInPlatformRule extends ExternalResource {

    static final String APP_ID = "testApp";

    static final String APP_SECRET = "testSecret";

    private OpenPlatformStandIn platform;

    @Override
    protected void before() throws Throwable {
        platform = new OpenPlatformStandIn(0, APP_ID, APP_SECRET);
    }

    @Override
    protected void after() {
        platform.stop();
    }

    int port() {
        return platform.getPort();
    }

    String address() {
        return "http://127.0.0.1:" + port();
    }

    /** The echo of a 200 answer. */
    static JSONObject echo(ResponseMessage response) {
        assertEquals(response.getResponseBody(), "200", response.getResponseStatus());
        return JSON.parseObject(response.getResponseBody()).getJSONObject("C-Response-Body");
    }

    /** AccessProxy keeps the last proxy for every later request; a test that sets one clears it. */
    static void clearProxy() throws Exception {
        Field proxy = AccessProxy.class.getDeclaredField("proxy");
        proxy.setAccessible(true);
        proxy.set(null, null);
    }
}
