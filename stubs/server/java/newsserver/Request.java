/*
 * 新闻服务替身（见 NewsServer）的一次请求：代替真实后端从请求中取参数、Cookie 和上传文件的那部分。
 * 参数来自查询串和请求体（android-async-http 的 RequestParams：application/x-www-form-urlencoded，
 * 带文件时为 multipart/form-data，文件字段名 "file"），均按 UTF-8 解码。
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Request {

	final String host;
	private final Map<String, String> params = new HashMap<String, String>();
	private final String cookieHeader;
	// 上传的文件（multipart 中名为 file 的部分）
	String fileName;
	String fileType;
	byte[] fileBytes;
	// 要写回的 Set-Cookie（登录、注册时建立会话）
	String setCookie;

	Request(HttpExchange exchange, int port) throws IOException {
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		host = hostHeader != null ? hostHeader : "127.0.0.1:" + port;
		decode(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else {
			decode(new String(body, StandardCharsets.UTF_8));
		}
		cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
	}

	/** 参数值，没有时为空串 */
	String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	String cookie(String name) {
		return cookieHeader == null ? null : match(cookieHeader, "(?:^|;)\\s*" + name + "=([^;]*)");
	}

	private void decode(String query) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	/** 拆分 multipart 请求体：--boundary\r\n头部\r\n\r\n内容\r\n--boundary ... --boundary-- */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headerEnd = indexOf(body, blankLine, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + blankLine.length, next - 2);
			String name = match(headers, "[;\\s]name=\"([^\"]*)\"");
			String filename = match(headers, "[;\\s]filename=\"([^\"]*)\"");
			if (filename == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else if ("file".equals(name)) {
				fileName = filename;
				fileType = match(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
				fileBytes = content;
			}
			pos = next;
		}
	}

	private static String match(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
