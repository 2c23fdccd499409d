// Stand-in for the Bukkit API: only what the plug-in and the console server call.
package org.bukkit.event;

public interface Listener {
}
