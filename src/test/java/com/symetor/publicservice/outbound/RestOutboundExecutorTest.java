/*
 * Calls RestOutboundExecutor's static entries directly: the RestOutBoundInVo entry, the
 * address-and-parameters entry, the multipart entry with files and form fields, and the deprecated
 * adapter that takes the client's settings. Most calls go to the platform of StandInPlatformRule,
 * while a local HttpServer serves 201 and 204 answers. For the address entries, the test
 * negotiates the work key itself through getTransKey and passes password, business id and app id
 * as headers. Logs and exception messages are checked for header values and key material.
 */
package com.symetor.publicservice.outbound;

import static com.symetor.publicservice.outbound.StandInPlatformRule.APP_ID;
import static com.symetor.publicservice.outbound.StandInPlatformRule.APP_SECRET;
import static com.symetor.publicservice.outbound.StandInPlatformRule.echo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.symetor.publicservice.outbound.enumeration.RequestMethodEnum;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.symetor.publicservice.outbound.pojo.AccessProxy;
import com.symetor.publicservice.outbound.pojo.OpenPlatformClient;
import com.symetor.publicservice.outbound.pojo.ResponseMessage;
import com.symetor.publicservice.outbound.pojo.RestOutBoundInVo;
import com.symetor.publicservice.outbound.pojo.TransKey;
import com.symetor.publicservice.outbound.pojo.WorkKeyNegoCpa;
import com.symetor.publicservice.outbound.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestOutboundExecutorTest {

    @ClassRule
    public static StandInPlatformRule platform = new StandInPlatformRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The platform echoes this back under body, so name must read value.
     */
    private static final Map<String, String> BODY = Collections.singletonMap("name", "value");

    /**
     * Negotiates under pbe "pbe" and the platform's SM2 public key, returning the dynamic password
     * and key cipher. The call must pass the same pbe, since DCSAPPClientAPI seals the work key
     * with SM4 keyed by SM3 of the pbe.
     */
    private static WorkKeyNegoCpa negotiate(String encAlg, String cipherKey) throws Exception {
        TransKey transKey = new TransKey();
        transKey.setAppSecret(APP_SECRET);
        transKey.setEncAlg(encAlg);
        transKey.setCipherKey(cipherKey);
        return RestOutboundExecutor.getTransKey(platform.address() + "/psp/getTransKey", APP_ID, "pbe",
                Constants.PLATFORM_SM2_PUBLIC_KEY, transKey, new HashMap<String, String>());
    }

    /**
     * Headers the address entries send as given.
     */
    private static Map<String, String> headers(String password, String businessId) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("C-Dynamic-Password", password);
        headers.put("C-Business-Id", businessId);
        headers.put("C-App-Id", APP_ID);
        return headers;
    }

    /** A service that answers a POST with 201 and a body, and a GET with 204. */
    private static HttpServer answeringWithoutA200() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean post = "POST".equals(exchange.getRequestMethod());
            // 7 is the length of created. -1 tells HttpExchange there is no body, as a 204
            // requires.
            exchange.sendResponseHeaders(post ? 201 : 204, post ? 7 : -1);
            if (post) {
                exchange.getResponseBody().write("created".getBytes("UTF-8"));
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static RestOutBoundInVo inVo(String address, String uri) {
        RestOutBoundInVo inVo = new RestOutBoundInVo();
        inVo.setAddress(address);
        inVo.setUri(uri);
        inVo.setAppId(APP_ID);
        inVo.setAppSecret(APP_SECRET);
        // The business id follows the URI: /exec/object gives biz-exec-object, as the signed test
        // asserts.
        inVo.setBusinessId("biz" + uri.replace('/', '-'));
        return inVo;
    }

    @Test
    public void getDynamicWordNeedsAnAddress() {
        try {
            // An empty address is refused with this exact message.
            RestOutboundExecutor.getDynamicWord("", APP_ID, APP_SECRET, "biz", null);
            fail("an empty address is refused");
        } catch (ServiceInvokeException expected) {
            assertEquals("address不能为空！", expected.getMessage());
        }
    }

    @Test
    public void objectEntryInitsAndSendsASignedCall() {
        RestOutBoundInVo inVo = inVo(platform.address(), "/exec/object");
        inVo.setSign(true);
        inVo.setRequestBody(BODY);
        JSONObject echo = echo(RestOutboundExecutor.callService(inVo));
        assertTrue(echo.getBooleanValue("signatureChecked"));
        assertEquals("biz-exec-object", echo.getString("C-Business-Id"));
        assertEquals("value", echo.getJSONObject("body").getString("name"));
    }

    @Test
    public void addressEntrySendsASignedSm4BodyUnderANegotiatedKey() throws Exception {
        WorkKeyNegoCpa nego = negotiate("sm4", null);
        Map<String, String> secretParam = new HashMap<String, String>();
        secretParam.put("ecrp", "sm4");
        secretParam.put("sgn", "HmacSHA1");
        // Arguments in order: address, URI, appId, a null, appSecret, business id, pbe, key
        // cipher, secretParam, a null, headers, body. secretParam uses the SwitchEnum codes ecrp
        // for the cipher and sgn for the signature algorithm. The pbe must match the negotiated
        // one.
        JSONObject echo = echo(RestOutboundExecutor.callService(platform.address(), "/exec/sm4", APP_ID, null, APP_SECRET,
                "biz-sm4", "pbe", nego.getCipherKey(), secretParam, null, headers(nego.getDynamicPassword(), "biz-sm4"), BODY));
        assertEquals("sm4", echo.getString("encryption"));
        assertTrue(echo.getBooleanValue("signatureChecked"));
        assertEquals("value", echo.getJSONObject("body").getString("name"));
    }

    @Test
    public void byteEntryUploadsAFileUnderPs2() throws Exception {
        // For ps2 the cipher key is the AES key itself, 16 characters for AES-128, and negotiation
        // hands the same key to the platform.
        WorkKeyNegoCpa nego = negotiate("ps2", "0123456789abcdef");
        File file = folder.newFile("note.txt");
        Files.write(file.toPath(), "note".getBytes("UTF-8"));
        // This entry orders its arguments differently. After the business id come pbe (null here),
        // AES key, secretParam, form fields, headers, the file map of field to path, and a null
        // body.
        JSONObject echo = echo(RestOutboundExecutor.callService(platform.address(), "/exec/file", APP_ID, APP_SECRET,
                "biz-file", null, "0123456789abcdef", Collections.singletonMap("ecrp", "ps2"),
                Collections.singletonMap("kind", "note"), headers(nego.getDynamicPassword(), "biz-file"),
                Collections.singletonMap("upload", file.getPath()), null));
        assertEquals("ps2", echo.getString("encryption"));
        assertEquals("note", echo.getJSONObject("form").getString("kind"));
        assertEquals("note.txt", echo.getJSONArray("files").getJSONObject(0).getString("filename"));
        // 4 is the byte count of note in UTF-8.
        assertEquals(4, echo.getJSONArray("files").getJSONObject(0).getIntValue("size"));
    }

    @Test
    public void deprecatedAdapterTakesTheClientSettings() {
        // Built only for its side effect: the adapter call, which names just a URI, reads the
        // address, tenancy id and credentials this constructor sets.
        new OpenPlatformClient(platform.address(), "440000", APP_ID, APP_SECRET, null);
        JSONObject echo = echo(RestOutboundExecutor.callService("/exec/deprecated", RequestMethodEnum.POST, "biz-old",
                null, null, false, true, true, null, null, BODY));
        assertTrue(echo.getBooleanValue("signatureChecked"));
        assertNotNull(echo.getString("C-Dynamic-Password"));
        assertEquals("440000", echo.getString("C-Tenancy-Id"));
    }

    @Test
    public void objectEntryGoesThroughItsOwnProxy() throws Exception {
        AccessProxy own = new AccessProxy();
        own.setProxyAddress("127.0.0.1");
        own.setProxyPort(platform.port());
        own.setProxySwitch(true);
        // This second AccessProxy is built after own and never used: it is switched off and points
        // at port 1. The call must still go through own, the proxy set on inVo.
        new AccessProxy("127.0.0.1", 1, false);
        RestOutBoundInVo inVo = inVo(platform.address(), "/exec/proxy");
        inVo.setAccessProxy(own);
        try {
            assertTrue(echo(RestOutboundExecutor.callService(inVo)).getBooleanValue("proxied"));
        } finally {
            // Clears the proxy that would stay set for later requests.
            StandInPlatformRule.clearProxy();
        }
    }

    @Test
    public void answersOtherThan200BelowTheErrorsAreReturned() throws Exception {
        HttpServer server = answeringWithoutA200();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Null pbe and key cipher with an empty secretParam send the body plain. A 201 answer
            // comes back as status and body, not as an error.
            ResponseMessage created = RestOutboundExecutor.callService(address, "/made", APP_ID, null, APP_SECRET,
                    "biz-made", null, (String) null, new HashMap<String, String>(), null, headers("pwd", "biz-made"), BODY);
            assertEquals("201", created.getResponseStatus());
            assertEquals("created", created.getResponseBody());
            RestOutBoundInVo inVo = inVo(address, "/empty");
            inVo.setHttpMethod(RequestMethodEnum.GET);
            ResponseMessage empty = RestOutboundExecutor.callService(inVo);
            assertEquals("204", empty.getResponseStatus());
            // A 204 with no body gives the empty string, not null.
            assertEquals("", empty.getResponseBody());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void headerValuesStayOutOfTheLog() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer and restored in finally, so the assertions see only
        // this call's output.
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            RestOutboundExecutor.callService(platform.address(), "/exec/log", APP_ID, null, APP_SECRET, "biz-log", null,
                    (String) null, new HashMap<String, String>(), null, headers("secret-password", "biz-log"), BODY);
        } finally {
            System.setErr(err);
        }
        // The header name may appear in the log, but its value, secret-password, must not.
        assertTrue(log.toString("UTF-8").contains("C-Dynamic-Password"));
        assertFalse(log.toString("UTF-8").contains("secret-password"));
    }

    @Test
    public void wrongEncryptionSettingsKeepTheKeyMaterialOutOfTheMessage() {
        Map<String, String> secretParam = Collections.singletonMap("ecrp", "sm1");
        RestOutBoundInVo inVo = inVo(platform.address(), "/exec/sm1");
        // sm1 is not a known ecrp. pbe and key are set so the message can be checked for them.
        inVo.putSecretParam("ecrp", "sm1");
        inVo.setPbe("pbe-secret");
        inVo.getEcrp().setKey("key-secret");
        for (Runnable call : new Runnable[] { () -> RestOutboundExecutor.callService(inVo),
                () -> RestOutboundExecutor.callService(platform.address(), "/exec/sm1", APP_ID, null, APP_SECRET,
                        "biz-sm1", "pbe-secret", "key-secret", secretParam, null, headers("pwd", "biz-sm1"), BODY),
                () -> RestOutboundExecutor.callService(platform.address(), "/exec/sm1", APP_ID, APP_SECRET, "biz-sm1",
                        "pbe-secret", "key-secret", secretParam, null, headers("pwd", "biz-sm1"), null, BODY) }) {
            try {
                call.run();
                fail("an unknown ecrp is refused");
            } catch (ServiceInvokeException expected) {
                // All three entries must give this same message, naming ecrp but neither
                // pbe-secret nor key-secret.
                assertEquals("Security Encrypt [fail] by wrong input params: ecrp = sm1", expected.getMessage());
            }
        }
    }
}
