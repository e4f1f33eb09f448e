package org.exist.xmldb;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** Stand-in of eXist 1.x: the path of a collection, e.g. /db/a/b (segments "db", "a", "b"). */
public class XmldbURI {

	private final String path;

	private XmldbURI(String path) {
		this.path = path;
	}

	/** Reads a path; empty segments (a doubled or a trailing "/") are dropped. */
	public static XmldbURI create(String uri) {
		StringBuffer p = new StringBuffer();
		StringTokenizer st = new StringTokenizer(uri, "/");
		while (st.hasMoreTokens())
			p.append('/').append(st.nextToken());
		if (!uri.startsWith("/") && p.length() > 0)
			p.deleteCharAt(0);
		return new XmldbURI(p.toString());
	}

	public XmldbURI[] getPathSegments() {
		List segments = new ArrayList();
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens())
			segments.add(new XmldbURI(st.nextToken()));
		return (XmldbURI[]) segments.toArray(new XmldbURI[segments.size()]);
	}

	public XmldbURI append(XmldbURI child) {
		return create(path + "/" + child.path);
	}

	/** The parent path, or null for a path of one segment. */
	public XmldbURI removeLastSegment() {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? null : new XmldbURI(path.substring(0, slash));
	}

	public String lastSegment() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public boolean equals(Object o) {
		return o instanceof XmldbURI && ((XmldbURI) o).path.equals(path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String toString() {
		return path;
	}
}
