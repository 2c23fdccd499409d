// Stand-in for the Bukkit API: only what the plug-in and the console server call.
package org.bukkit;

public class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}
}
