/*
 * Two static helpers: one drops array entries that contain a marker substring, the other reads a
 * whole stream into one string.
 */
package com.dravovel.tbyt.wps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	/**
	 * Drops each entry containing "_B_" or "_b_". A null or empty input returns null, not an empty
	 * array, but if every entry is dropped the result is an empty array. A null entry throws
	 * NullPointerException at indexOf.
	 */
	public static String[] filterBrige(String[] list) {
		if (list == null || list.length == 0) {
			return null;
		}
		List<String> ret = new ArrayList<String>();
		for (String item : list) {
			if (item.indexOf("_B_") > -1 || item.indexOf("_b_") > -1) {
				continue;
			} else {
				ret.add(item);
			}
		}
		String[] out = new String[ret.size()];
		return ret.toArray(out);
	}	

	
	/**
	 * Line breaks are not kept, so the lines "a" and "b" give "ab". Decoding uses the platform
	 * default charset. On a read error the trace is printed and the text read so far is returned.
	 * The stream is always closed.
	 */
	public static String readInputstream(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder builder = new StringBuilder();
		try {
			String out = null;
			while ((out = reader.readLine()) != null) {
				builder.append(out);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return builder.toString();
	}
}
