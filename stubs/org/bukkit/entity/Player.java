// Stand-in for the Bukkit API: only what the plug-in and the console server call.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private String name;
	private Set<String> ops;

	public Player(String name, Set<String> ops) {
		this.name = name;
		this.ops = ops;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean isOp() {
		return ops.contains(name);
	}

	//undeclared permissions are given to operators alone
	public boolean hasPermission(String permission) {
		return isOp();
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
