package net.syralia.dp.service;

import java.net.URL;

/**
 * Maps a connection to the application registered for the path of its destination URL.
 * The longest registered path wins: "/a/b" tries "/a/b/", then "/a/", then "/".
 */
public class MapDeviceFromDestination implements MappingRule {

	private ServiceMappingPolicy policy;

	public MapDeviceFromDestination(ServiceMappingPolicy policy) {
		this.policy = policy;
	}

	public String get(URL url) {
		// Normalised the same way as ServiceMappingPolicy.addMappedApplication stores paths.
		String path = url.getPath();
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (!path.endsWith("/")) {
			path += "/";
		}
		while (true) {
			String appl = policy.get(path);
			// Stopping at "/" ends the loop. A path with no mapping returns null, and an empty
			// path is tried only as "/".
			if (appl != null || path.equals("/")) {
				return appl;
			}
			// Drops the last segment. For "/a/b/", lastIndexOf('/', 3) is 2, giving "/a/"; for
			// "/a/", it is 0, giving "/".
			path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
		}
	}
}
