package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small working replacement for afinal's net.tsz.afinal.http.AjaxParams (served by no registry):
 * the form fields of a request. A null key or value is left out. getParamString() gives them
 * UTF-8 URL-encoded as "a=1&b=2", which FinalHttp.post sends as the form body.
 */
public class AjaxParams {

	private static final String ENCODING = "UTF-8";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public AjaxParams() {
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(e.getValue(), ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
