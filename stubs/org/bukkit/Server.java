// Stand-in for a Bukkit server: a plain console server that loads the plug-in of plugin.yml and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {
	private PluginManager pluginManager = new PluginManager();
	private Map<String, Player> online = new LinkedHashMap<>();
	private Set<String> ops = new HashSet<>();
	private Map<String, Object> commands;
	private JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line = in.readLine();
		while(line != null && !line.equals("stop")) {
			try {
				server.line(line);
			} catch (Exception e) { e.printStackTrace(); }
			line = in.readLine();
		}
		server.line("stop");
	}

	@SuppressWarnings("unchecked")
	public Server(File folder) throws Exception {
		// Only the one plug-in named by plugin.yml on the class path is built and enabled, with
		// its data folder at plugins/<name>, whereas Bukkit loads every plug-in jar in the plugins
		// folder.
		Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		String name = (String) yml.get("name");
		commands = (Map<String, Object>) yml.get("commands");
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins" + File.separator + name), Logger.getLogger(name));
		Bukkit.server = this;
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return online.values();
	}

	//runs one console line
	public void line(String line) throws Exception {
		int colon = line.indexOf(": ");
		if(line.equals("stop"))
			plugin.onDisable();
		else if(line.startsWith("join "))
			join(line.substring(5));
		else if(line.startsWith("op "))
			ops.add(line.substring(3));
		else if(line.startsWith("/"))
			command(this, line.substring(1));
		else if(colon > 0 && online.containsKey(line.substring(0, colon)))
			chat(online.get(line.substring(0, colon)), line.substring(colon + 2));
		else
			sendMessage("Unknown line: " + line);
	}

	private void join(String name) throws Exception {
		Player p = new Player(name, ops);
		online.put(name, p);
		PlayerJoinEvent event = new PlayerJoinEvent(p, "§e" + name + " joined the game");
		pluginManager.callEvent(event);
		if(event.getJoinMessage() != null)
			broadcast(event.getJoinMessage());
	}

	private void chat(Player p, String text) throws Exception {
		if(text.startsWith("/")) {
			command(p, text.substring(1));
			return;
		}
		PlayerChatEvent event = new PlayerChatEvent(p, text);
		pluginManager.callEvent(event);
		if(!event.isCancelled())
			broadcast("<" + p.getName() + "> " + text);
	}

	private void command(CommandSender sender, String line) {
		String[] words = line.split(" ");
		for(String name : commands.keySet())
			if(name.equalsIgnoreCase(words[0])) {
				// The boolean from onCommand is dropped here, whereas Bukkit sends the command's
				// usage text when it returns false.
				plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		sender.sendMessage("Unknown command");
	}

	private void broadcast(String message) {
		for(Player p : online.values())
			p.sendMessage(message);
	}

	//the console has every permission
	public boolean hasPermission(String name) {
		return true;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}
}
