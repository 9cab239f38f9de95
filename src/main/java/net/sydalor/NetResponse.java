/*
 * Holds an HTTP response's status, body, not-modified flag, network time and headers, keeping the
 * headers both as a name-to-value map and as an ordered list. Each public constructor takes one
 * form and derives the other, then passes everything to the private constructor. Null headers give
 * null for both forms, and empty headers give empty collections.
 */
package net.sydalor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetResponse {

	public final int statusCode;

	public final byte[] data;

	public final boolean notModified;

	public final long networkTimeMs;


	public final Map<String, String> headers;

	public final List<NetHeader> headerList;


	private NetResponse(int statusCode, byte[] data, Map<String, String> headers,
                        List<NetHeader> headerList, boolean notModified, long networkTimeMs) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
		// The list is wrapped read-only; the body array and the header map are stored as given.
		this.headerList = headerList == null ? null : Collections.unmodifiableList(headerList);
		this.notModified = notModified;
		this.networkTimeMs = networkTimeMs;
	}

	@Deprecated
	public NetResponse(int statusCode, byte[] data, Map<String, String> headers,
                        boolean notModified, long networkTimeMs) {
		this(statusCode, data, headers, toHeaderList(headers), notModified, networkTimeMs);
	}

	public NetResponse(int statusCode, byte[] data, boolean notModified,
                       long networkTimeMs, List<NetHeader> headers) {
		this(statusCode, data, toHeaderMap(headers), headers, notModified, networkTimeMs);
	}

	@Deprecated
	public NetResponse(byte[] data, Map<String, String> headers) {
		// Defaults to status 200, notModified false and a network time of 0.
		this(200, data, headers, false, 0);
	}

	private static List<NetHeader> toHeaderList(Map<String, String> headers) {
		if (headers == null) {
			return null;
		} else if (headers.isEmpty()) {
			return Collections.emptyList();
		} else {
			List<NetHeader> headerList = new ArrayList<>(headers.size());
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				headerList.add(new NetHeader(entry.getKey(), entry.getValue()));
			}
			return headerList;
		}
	}

	private static Map<String, String> toHeaderMap(List<NetHeader> headers) {
		if (headers == null) {
			return null;
		} else if (headers.isEmpty()) {
			return Collections.emptyMap();
		} else {
			// The case-insensitive TreeMap lets lookups ignore case. With repeated names the last
			// value wins: "Set-Cookie: a" then "set-cookie: b" leave one entry mapping to "b",
			// while the list keeps both.
			Map<String, String> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (NetHeader header : headers) {
				headerMap.put(header.getName(), header.getValue());
			}
			return headerMap;
		}
	}
}
