/*
 * Stand-in for me.maxmal.net.Task of the outside "me.maxmal" library (no registry serves it).
 * One queued request for NetService: the route key (server path, also the broadcast action)
 * and the request map, which NetService posts as JSON.
 */
package me.maxmal.net;

import java.util.Map;

public class Task {
	final String routeKey;
	final Map<String, Object> params;

	public Task(String routeKey, Map<String, Object> params) {
		this.routeKey = routeKey;
		this.params = params;
	}
}
