package com.symetor.publicservice.outbound.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds a multipart/form-data body with the boundary that RestOutboundExecutor puts into the
 * Content-Type: a text part for each request parameter, a file part for each file, then the
 * closing delimiter.
 */
public class HttpMultipartUtil {

	private static final String BOUNDARY = "-------45962402127348";

	private static final String LINE_END = "\r\n";

	/**
	 * @param fileMap      字段名 -> 文件路径
	 * @param requestParam 表单字段
	 */
	public static byte[] getMultipartByte(Map<String, String> fileMap, Map<String, String> requestParam) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (requestParam != null) {
			for (Map.Entry<String, String> entry : requestParam.entrySet()) {
				write(out, "--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"" + LINE_END + LINE_END + entry.getValue() + LINE_END);
			}
		}
		for (Map.Entry<String, String> entry : fileMap.entrySet()) {
			File file = new File(entry.getValue());
			// A file that cannot be read ends in ServiceInvokeException.
			byte[] content = SecurityUtil.readFileToByte(file);
			write(out, "--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END);
			out.write(content, 0, content.length);
			write(out, LINE_END);
		}
		write(out, "--" + BOUNDARY + "--" + LINE_END);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}
}
