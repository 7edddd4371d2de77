package belvaNia.http;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import belvaNia.manager.AppManager;

/**
 * Builds the web service addresses and form bodies. A procedure is served at WEB/<name>;
 * parameters come as "name=value", and only the value is URL-encoded (UTF-8). WEB is read from the
 * setting belvania.web, by default the dispatch server's host.
 */
public class SendManager {
	private static SendManager instance = null;

	public static SendManager getInstance() {
		if (instance == null) {
			instance = new SendManager();
		}
		return instance;
	}

	private String getWeb() {
		return System.getProperty("belvania.web", "http://" + AppManager.ServerIP);
	}

	/**
	 * A malformed address gives null, which the task skips, so the answer is "" (EXCEPTION).
	 */
	private URL toURL(String str) {
		try {
			return new URL(str);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	private String join(boolean bEncode, String... parameters) {
		StringBuilder sb = new StringBuilder();
		for (String param : parameters) {
			if (sb.length() > 0)
				sb.append("&");
			int idx = param.indexOf('=');
			if (!bEncode || idx < 0) {
				sb.append(param);
				continue;
			}
			try {
				sb.append(param.substring(0, idx + 1)).append(URLEncoder.encode(param.substring(idx + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(param);
			}
		}
		return sb.toString();
	}

	public URL get(Procedure proc, String... parameters) {
		String str = getWeb() + "/" + proc.name();
		if (parameters.length > 0)
			str += "?" + join(true, parameters);
		return toURL(str);
	}

	public URL cardget(Procedure proc) {
		return toURL(getWeb() + "/" + proc.name());
	}

	public URL bohumget(Procedure proc) {
		return toURL(getWeb() + "/" + proc.name());
	}

	public String CardBodyformat(String... parameters) {
		return join(true, parameters);
	}

	public String BohumBodyformat(String... parameters) {
		return join(true, parameters);
	}

	/**
	 * Joins the parameters as given, with nothing encoded.
	 */
	public String BohumBodyNotformat(String... parameters) {
		return join(false, parameters);
	}
}
