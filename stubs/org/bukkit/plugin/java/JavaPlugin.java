// Stand-in for the Bukkit API: only what the plug-in and the console server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	private File dataFolder;
	private Logger logger;

	/**
	 * Bukkit's own plug-in setup also receives the server and plugin description, while this stub
	 * stores just these two values.
	 */
	public final void init(File dataFolder, Logger logger) {
		this.dataFolder = dataFolder;
		this.logger = logger;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}
}
