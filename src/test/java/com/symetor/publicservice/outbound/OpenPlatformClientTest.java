/*
 * Drives OpenPlatformClient.callService against the platform that StandInPlatformRule starts once
 * for the class, and reads each 200 answer through echo, the platform's JSON account of what it
 * received. Each test gets a new client with tenancy id 440000, but settings outlive a test:
 * passwords are cached per URI and a proxy stays set until cleared. The wrong-secret test also
 * expects a second client's constructor to change what the first sends. So each test uses its own
 * URI and undoes any proxy it sets.
 */
package com.symetor.publicservice.outbound;

import static com.symetor.publicservice.outbound.StandInPlatformRule.APP_ID;
import static com.symetor.publicservice.outbound.StandInPlatformRule.APP_SECRET;
import static com.symetor.publicservice.outbound.StandInPlatformRule.echo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.symetor.publicservice.outbound.pojo.OpenPlatformClient;
import com.symetor.publicservice.outbound.pojo.OpenServiceInfo;
import com.symetor.publicservice.outbound.pojo.RequestBody;
import com.symetor.publicservice.outbound.pojo.ResponseMessage;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenPlatformClientTest {

    @ClassRule
    public static StandInPlatformRule platform = new StandInPlatformRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OpenPlatformClient client;

    @Before
    public void newClient() {
        // The second argument is the tenancy id, which the signed test expects back as the
        // C-Tenancy-Id header.
        client = new OpenPlatformClient(platform.address(), "440000", APP_ID, APP_SECRET, null);
    }

    private static OpenServiceInfo service(String uri) {
        RequestBody body = new RequestBody();
        body.getReqPubCommon().setInstId("0001");
        // The (Object) cast picks the body constructor. An un-cast Map in that place is taken as
        // field name to file path, as in the upload tests.
        return new OpenServiceInfo(uri, null, null, (Object) body);
    }

    private static String instId(JSONObject echo) {
        // The echoed body is the request as decoded, so under sm4 or ps2 this still reads back the
        // instId that service set.
        return echo.getJSONObject("body").getJSONObject("reqPubCommon").getString("instId");
    }

    @Test
    public void postBodyAndGetQueryComeBackEchoed() {
        JSONObject post = echo(client.callService(service("/svc/post")));
        assertEquals("POST", post.getString("method"));
        assertEquals("0001", instId(post));

        // The second argument carries request parameters: the query of a GET here, form fields in
        // the upload test. The null body sends none.
        OpenServiceInfo get = new OpenServiceInfo("/svc/get", Collections.singletonMap("page", "2"), null, (Object) null);
        get.setMethod("get");
        JSONObject got = echo(client.callService(get));
        assertEquals("GET", got.getString("method"));
        assertEquals("2", got.getJSONObject("query").getString("page"));
    }

    @Test
    public void signedCallCarriesTenancyIdEnvTypeAndCustomHeaders() {
        OpenServiceInfo info = service("/svc/signed");
        info.setSignSwitch(true);
        info.setEnvType("PRD");
        info.setCustomHeader(Collections.singletonMap("X-Trace", "t-1"));
        JSONObject echo = echo(client.callService(info));
        assertTrue(echo.getBooleanValue("signatureChecked"));
        assertEquals("440000", echo.getString("C-Tenancy-Id"));
        // The env type arrives lower-cased: PRD becomes prd.
        assertEquals("prd", echo.getString("C-Env-Type"));
        assertEquals("t-1", echo.getJSONObject("headers").getString("X-Trace"));
    }

    @Test
    public void dynamicPasswordIsFetchedOnceAndCachedPerUri() {
        OpenServiceInfo info = service("/svc/token");
        info.setTokenAuthSwitch(true);
        String first = echo(client.callService(info)).getString("C-Dynamic-Password");
        assertNotNull(first);
        // The password sent is the one cached under the URI, and the second call must reuse it
        // rather than fetch another.
        assertEquals(first, OpenPlatformClient.getToken("/svc/token"));
        assertEquals(first, echo(client.callService(info)).getString("C-Dynamic-Password"));
    }

    @Test
    public void wrongAppSecretEndsInServiceInvokeException() {
        // The new client is discarded, yet the call on client must fail, so this construction has
        // to replace the appSecret client uses. The fresh URI means no password cached by an
        // earlier test can be reused.
        new OpenPlatformClient(platform.address(), null, APP_ID, "wrong", null);
        OpenServiceInfo info = service("/svc/wrong-secret");
        info.setTokenAuthSwitch(true);
        try {
            client.callService(info);
            fail("a wrong appSecret gets no password");
        } catch (ServiceInvokeException expected) {
        }
    }

    @Test
    public void sm4AndPs2BodiesAreEncryptedAndAnswersDecrypted() {
        for (String secAlg : new String[] { "sm4", "ps2" }) {
            OpenServiceInfo info = service("/svc/" + secAlg);
            info.setSecAlg(secAlg);
            info.setSignSwitch(true);
            JSONObject echo = echo(client.callService(info));
            assertEquals(secAlg, echo.getString("encryption"));
            assertEquals("0001", instId(echo));
            assertTrue(echo.getBooleanValue("signatureChecked"));
        }
    }

    @Test
    public void filesAndFormFieldsArriveWholePlainAndUnderSm4() throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        Map<String, String> digests = new HashMap<String, String>();
        // Seeding Random with the size makes the content repeatable. Each expected value is size
        // and MD5 hex joined by a colon, such as 1500 followed by 32 hex digits, keyed by file
        // name as the platform reports it.
        for (int size : new int[] { 1500, 3000 }) {
            byte[] content = new byte[size];
            new Random(size).nextBytes(content);
            File file = folder.newFile("doc" + size + ".bin");
            Files.write(file.toPath(), content);
            files.put("file" + size, file.getPath());
            digests.put(file.getName(), size + ":" + Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(content)));
        }
        // null sends the multipart body plain and sm4 encrypts it. Both must arrive byte for byte
        // the same.
        for (String secAlg : new String[] { null, "sm4" }) {
            OpenServiceInfo info = new OpenServiceInfo("/svc/upload", Collections.singletonMap("kind", "doc"), null, files);
            info.setSecAlg(secAlg);
            JSONObject echo = echo(client.callService(info));
            assertEquals("doc", echo.getJSONObject("form").getString("kind"));
            JSONArray received = echo.getJSONArray("files");
            assertEquals(2, received.size());
            for (int i = 0; i < received.size(); i++) {
                JSONObject file = received.getJSONObject(i);
                assertEquals(digests.get(file.getString("filename")), file.getString("size") + ":" + file.getString("md5"));
            }
        }
    }

    @Test(expected = ServiceInvokeException.class)
    public void missingFileEndsInServiceInvokeException() {
        // The path names a file never created under the temporary folder, so reading it ends the
        // call in ServiceInvokeException.
        client.callService(new OpenServiceInfo("/svc/missing", null, null,
                Collections.singletonMap("file", new File(folder.getRoot(), "absent").getPath())));
    }

    @Test
    public void proxySettingSendsThroughTheProxyAndNeedsAPort() throws Exception {
        // host:port points at the platform itself, and the echo's proxied flag shows the request
        // came through it.
        client.setProxy("127.0.0.1:" + platform.port());
        try {
            assertTrue(echo(client.callService(service("/svc/proxy"))).getBooleanValue("proxied"));
        } finally {
            // The proxy outlives the call, so it is cleared before the no-port case and later
            // tests.
            StandInPlatformRule.clearProxy();
        }
        client.setProxy("127.0.0.1");
        try {
            client.callService(service("/svc/proxy"));
            fail("a proxy without a port is refused");
        } catch (ServiceInvokeException expected) {
            // A value without a colon and port is refused with this message.
            assertTrue(expected.getMessage().contains("代理参数异常"));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownSecAlgIsRefused() {
        OpenServiceInfo info = service("/svc/des");
        info.setSecAlg("des");
        // des is not accepted, and the refusal is IllegalArgumentException rather than
        // ServiceInvokeException.
        client.callService(info);
    }

    @Test
    public void authSwitchWithoutAppSecretIsRefused() {
        client.setAppSecret(null);
        OpenServiceInfo info = service("/svc/auth");
        info.setAuthSwitch(true);
        try {
            client.callService(info);
            fail("no appSecret under authSwitch");
        } catch (ServiceInvokeException expected) {
            assertEquals("appid or appSecret is null", expected.getMessage());
        }
    }

    @Test
    public void unknownPasswordRefreshesAndRetriesUnderTheNewBusinessId() throws Throwable {
        OpenServiceInfo info = service("/svc/retry");
        info.setTokenAuthSwitch(true);
        info.setSignSwitch(true);
        echo(client.callService(info));

        StandInPlatformRule second = new StandInPlatformRule();
        // second is not a JUnit rule, so before and after are called by hand.
        second.before();
        try {
            client.setAddress(second.address());
            // The first call cached a password that second never issued, so the client is expected
            // to fetch a new one and retry. The retried request must carry the business id
            // returned in the response and the password now cached.
            ResponseMessage response = client.callService(info);
            JSONObject echo = echo(response);
            assertTrue(echo.getBooleanValue("signatureChecked"));
            assertEquals(response.getBusinessId(), echo.getString("C-Business-Id"));
            assertEquals(OpenPlatformClient.getToken("/svc/retry"), echo.getString("C-Dynamic-Password"));
        } finally {
            second.after();
        }
    }
}
