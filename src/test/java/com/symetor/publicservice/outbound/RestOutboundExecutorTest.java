package com.symetor.publicservice.outbound;

import static com.symetor.publicservice.outbound.StandInPlatformRule.APP_ID;
import static com.symetor.publicservice.outbound.StandInPlatformRule.APP_SECRET;
import static com.symetor.publicservice.outbound.StandInPlatformRule.echo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.symetor.publicservice.outbound.enumeration.RequestMethodEnum;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.symetor.publicservice.outbound.pojo.OpenPlatformClient;
import com.symetor.publicservice.outbound.pojo.RestOutBoundInVo;
import com.symetor.publicservice.outbound.pojo.TransKey;
import com.symetor.publicservice.outbound.pojo.WorkKeyNegoCpa;
import com.symetor.publicservice.outbound.util.Constants;

import java.io.File;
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

    private static final Map<String, String> BODY = Collections.singletonMap("name", "value");

    private static WorkKeyNegoCpa negotiate(String encAlg, String cipherKey) throws Exception {
        TransKey transKey = new TransKey();
        transKey.setAppSecret(APP_SECRET);
        transKey.setEncAlg(encAlg);
        transKey.setCipherKey(cipherKey);
        return RestOutboundExecutor.getTransKey(platform.address() + "/psp/getTransKey", APP_ID, "pbe",
                Constants.PLATFORM_SM2_PUBLIC_KEY, transKey, new HashMap<String, String>());
    }

    private static Map<String, String> headers(String password, String businessId) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("C-Dynamic-Password", password);
        headers.put("C-Business-Id", businessId);
        headers.put("C-App-Id", APP_ID);
        return headers;
    }

    @Test
    public void getDynamicWordNeedsAnAddress() {
        try {
            RestOutboundExecutor.getDynamicWord("", APP_ID, APP_SECRET, "biz", null);
            fail("an empty address is refused");
        } catch (ServiceInvokeException expected) {
            assertEquals("address不能为空！", expected.getMessage());
        }
    }

    @Test
    public void objectEntryInitsAndSendsASignedCall() {
        RestOutBoundInVo inVo = new RestOutBoundInVo();
        inVo.setAddress(platform.address());
        inVo.setUri("/exec/object");
        inVo.setAppId(APP_ID);
        inVo.setAppSecret(APP_SECRET);
        inVo.setBusinessId("biz-object");
        inVo.setSign(true);
        inVo.setRequestBody(BODY);
        JSONObject echo = echo(RestOutboundExecutor.callService(inVo));
        assertTrue(echo.getBooleanValue("signatureChecked"));
        assertEquals("biz-object", echo.getString("C-Business-Id"));
        assertEquals("value", echo.getJSONObject("body").getString("name"));
    }

    @Test
    public void addressEntrySendsASignedSm4BodyUnderANegotiatedKey() throws Exception {
        WorkKeyNegoCpa nego = negotiate("sm4", null);
        Map<String, String> secretParam = new HashMap<String, String>();
        secretParam.put("ecrp", "sm4");
        secretParam.put("sgn", "HmacSHA1");
        JSONObject echo = echo(RestOutboundExecutor.callService(platform.address(), "/exec/sm4", APP_ID, null, APP_SECRET,
                "biz-sm4", "pbe", nego.getCipherKey(), secretParam, null, headers(nego.getDynamicPassword(), "biz-sm4"), BODY));
        assertEquals("sm4", echo.getString("encryption"));
        assertTrue(echo.getBooleanValue("signatureChecked"));
        assertEquals("value", echo.getJSONObject("body").getString("name"));
    }

    @Test
    public void byteEntryUploadsAFileUnderPs2() throws Exception {
        WorkKeyNegoCpa nego = negotiate("ps2", "0123456789abcdef");
        File file = folder.newFile("note.txt");
        Files.write(file.toPath(), "note".getBytes("UTF-8"));
        JSONObject echo = echo(RestOutboundExecutor.callService(platform.address(), "/exec/file", APP_ID, APP_SECRET,
                "biz-file", null, "0123456789abcdef", Collections.singletonMap("ecrp", "ps2"),
                Collections.singletonMap("kind", "note"), headers(nego.getDynamicPassword(), "biz-file"),
                Collections.singletonMap("upload", file.getPath()), null));
        assertEquals("ps2", echo.getString("encryption"));
        assertEquals("note", echo.getJSONObject("form").getString("kind"));
        assertEquals("note.txt", echo.getJSONArray("files").getJSONObject(0).getString("filename"));
        assertEquals(4, echo.getJSONArray("files").getJSONObject(0).getIntValue("size"));
    }

    @Test
    public void deprecatedAdapterTakesTheClientSettings() {
        new OpenPlatformClient(platform.address(), "440000", APP_ID, APP_SECRET, null);
        JSONObject echo = echo(RestOutboundExecutor.callService("/exec/deprecated", RequestMethodEnum.POST, "biz-old",
                null, null, false, true, true, null, null, BODY));
        assertTrue(echo.getBooleanValue("signatureChecked"));
        assertNotNull(echo.getString("C-Dynamic-Password"));
        assertEquals("440000", echo.getString("C-Tenancy-Id"));
    }
}
