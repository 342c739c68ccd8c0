/*
 * Stand-in for the open platform (API gateway) that the library calls and these machines lack: a
 * small HTTP server on 127.0.0.1 that issues dynamic passwords, negotiates work keys with its SM2
 * private key, checks signatures, decrypts bodies, splits multipart bodies and echoes what it got.
 * Start: OpenPlatformStandIn <port> <appId> <appSecret>
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.publicservice.outbound.util.SignatureUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class OpenPlatformStandIn {

	/** Private half of the key pair whose public half is Constants.PLATFORM_SM2_PUBLIC_KEY. */
	private static final String SM2_PRIVATE_KEY = "549848302a13de2c0488e8551a3b120c23f938962622787265dc92ae78ff4614";

	private static final String[] SIGNED_HEADERS = { "C-Timestamp", "C-Nonce", "C-App-Id", "C-Tenancy-Id",
			"C-Env-Type" };

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	private final String appId;

	private final String appSecret;

	/** Every dynamic password issued, mapped to its work-key session (none for a plain token). */
	private final Map<String, Session> passwords = new ConcurrentHashMap<String, Session>();

	private final HttpServer server;

	private static class Session {
		final byte[] workKey;
		final String encAlg;
		final String cipherKey;

		Session(byte[] workKey, String encAlg, String cipherKey) {
			this.workKey = workKey;
			this.encAlg = encAlg;
			this.cipherKey = cipherKey;
		}
	}

	public OpenPlatformStandIn(int port, String appId, String appSecret) throws IOException {
		this.appId = appId;
		this.appSecret = appSecret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		OpenPlatformStandIn platform = new OpenPlatformStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Stand-in open platform listening on http://127.0.0.1:" + platform.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			if ("/psp/getDynamicPassword".equals(path)) {
				dynamicPassword(exchange, body);
			} else if ("/psp/getTransKey".equals(path)) {
				transKey(exchange, body);
			} else {
				service(exchange, path, body);
			}
		} catch (Exception e) {
			send(exchange, 500, error("STANDIN500", String.valueOf(e)));
		}
	}

	private void dynamicPassword(HttpExchange exchange, byte[] body) throws IOException {
		JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
		if (!appId.equals(exchange.getRequestHeaders().getFirst("C-App-Id"))
				|| !appSecret.equals(request.getString("appSecret"))) {
			send(exchange, 401, error("STANDIN401", "unknown appId or appSecret"));
			return;
		}
		String password = UUID.randomUUID().toString();
		passwords.put(password, new Session(null, null, null));
		JSONObject answer = new JSONObject();
		answer.put("C-Response-Body", password);
		send(exchange, 200, answer.toJSONString());
	}

	/** The body is SM2(workKey || TransKey JSON); the answer goes back under the work key. */
	private void transKey(HttpExchange exchange, byte[] body) throws Exception {
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		SM2Engine sm2 = new SM2Engine();
		sm2.init(false, new ECPrivateKeyParameters(new BigInteger(SM2_PRIVATE_KEY, 16),
				new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH())));
		byte[] plain = sm2.processBlock(body, 0, body.length);
		byte[] workKey = Arrays.copyOf(plain, 16);
		JSONObject transKey = JSON.parseObject(new String(plain, 16, plain.length - 16, StandardCharsets.UTF_8));
		if (!appSecret.equals(transKey.getString("appSecret"))) {
			send(exchange, 403, error("STANDIN403", "unknown appSecret"));
			return;
		}
		String password = UUID.randomUUID().toString();
		passwords.put(password, new Session(workKey, transKey.getString("encAlg"), transKey.getString("cipherKey")));
		JSONObject dynamicPassword = new JSONObject();
		dynamicPassword.put("dynamicPassword", password);
		JSONObject answer = new JSONObject();
		answer.put("C-Response-Body", dynamicPassword.toJSONString());
		send(exchange, 200, sm4Base64(workKey, answer.toJSONString()));
	}

	private void service(HttpExchange exchange, String path, byte[] body) throws Exception {
		Headers headers = exchange.getRequestHeaders();
		String password = headers.getFirst("C-Dynamic-Password");
		Session session = password == null ? null : passwords.get(password);
		if (password != null && session == null) {
			send(exchange, 401, error("YPWTA2380001", "dynamic password unknown or expired"));
			return;
		}
		String encAlg = session == null || session.encAlg == null ? "none" : session.encAlg;
		byte[] plain = body.length == 0 ? body : decrypt(encAlg, session, body);

		String signature = headers.getFirst("C-Signature");
		if (signature != null) {
			Map<String, String> signedHeaders = new HashMap<String, String>();
			for (String name : SIGNED_HEADERS) {
				signedHeaders.put(name, headers.getFirst(name));
			}
			byte[] signedBody = plain.length == 0 ? "null".getBytes(StandardCharsets.UTF_8) : plain;
			if (!SignatureUtil.signature(path, appSecret, headers.getFirst("C-Business-Id"), signedBody, password,
					signedHeaders).equals(signature)) {
				send(exchange, 403, error("STANDIN-SIGN", "signature mismatch"));
				return;
			}
		}

		JSONObject echo = new JSONObject(true);
		echo.put("method", exchange.getRequestMethod());
		echo.put("path", path);
		echo.put("query", query(exchange.getRequestURI().getRawQuery()));
		for (String name : new String[] { "C-Env-Type", "C-Tenancy-Id", "C-Business-Id", "C-Custom-Header",
				"C-Dynamic-Password" }) {
			echo.put(name, headers.getFirst(name));
		}
		JSONObject named = new JSONObject(true);
		String customHeader = headers.getFirst("C-Custom-Header");
		if (customHeader != null) {
			for (String name : JSON.parseObject(customHeader).keySet()) {
				named.put(name, headers.getFirst(name));
			}
		}
		echo.put("headers", named);
		String contentType = String.valueOf(headers.getFirst("Content-Type"));
		if (contentType.startsWith("multipart/form-data")) {
			multipart(echo, contentType.substring(contentType.indexOf("boundary=") + 9), plain);
		} else if (plain.length > 0) {
			echo.put("body", JSON.parse(new String(plain, StandardCharsets.UTF_8)));
		}
		echo.put("signatureChecked", signature != null);
		echo.put("encryption", encAlg);
		echo.put("proxied", exchange.getRequestURI().isAbsolute());

		JSONObject answer = new JSONObject(true);
		answer.put("C-API-Status", "00");
		answer.put("C-Response-Code", "000000");
		answer.put("C-Response-Desc", "success");
		answer.put("C-Response-Body", echo);
		send(exchange, 200, encrypt(encAlg, session, answer.toJSONString()));
	}

	private static void multipart(JSONObject echo, String boundary, byte[] plain) throws Exception {
		JSONObject form = new JSONObject(true);
		List<JSONObject> files = new ArrayList<JSONObject>();
		// ISO-8859-1 maps each byte to one char, so the parts keep their bytes.
		for (String part : new String(plain, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String filename = attribute(head, "filename");
			if (filename == null) {
				form.put(attribute(head, "name"), new String(content, StandardCharsets.UTF_8));
			} else {
				JSONObject file = new JSONObject(true);
				file.put("field", attribute(head, "name"));
				file.put("filename", new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				file.put("size", content.length);
				file.put("md5", Hex.toHexString(MessageDigest.getInstance("MD5").digest(content)));
				files.add(file);
			}
		}
		echo.put("form", form);
		echo.put("files", files);
	}

	private static String attribute(String head, String name) {
		Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				query.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
			}
		}
		return query;
	}

	private static byte[] decrypt(String encAlg, Session session, byte[] body) throws Exception {
		if ("sm4".equals(encAlg)) {
			return cipher("SM4/ECB/PKCS7Padding", Cipher.DECRYPT_MODE, session.workKey, Base64.decode(body));
		}
		if ("ps2".equals(encAlg)) {
			return cipher("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE,
					session.cipherKey.getBytes(StandardCharsets.UTF_8), body);
		}
		return body;
	}

	private static String encrypt(String encAlg, Session session, String text) throws Exception {
		if ("sm4".equals(encAlg)) {
			return sm4Base64(session.workKey, text);
		}
		if ("ps2".equals(encAlg)) {
			return Base64.toBase64String(cipher("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE,
					session.cipherKey.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8)));
		}
		return text;
	}

	private static String sm4Base64(byte[] workKey, String text) throws Exception {
		return Base64.toBase64String(cipher("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, workKey, text.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] cipher(String transformation, int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation, PROVIDER);
		cipher.init(mode, new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/'))));
		return cipher.doFinal(data);
	}

	private static String error(String code, String desc) {
		JSONObject answer = new JSONObject(true);
		answer.put("C-Response-Code", code);
		answer.put("C-Response-Desc", desc);
		return answer.toJSONString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
