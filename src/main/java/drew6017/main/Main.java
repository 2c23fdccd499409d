/*
 * Runs a Bukkit plugin that replaces join and chat output with per-player custom names and counts
 * first-time joins. All state lives in single-key JSON files under Players in the plugin data
 * folder. A player's name is kept in Players/<uuid>/playerTag.json, and the counter, counter
 * toggle and server name are kept in Players/System. Commands store values through write and
 * writeJSON, and the event handlers read them back through read and readJSON on every event. A
 * player counts as new when their UUID folder does not exist yet, and onPlayerJoin creates that
 * folder before counting.
 */
package drew6017.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Put in front of every reply sent to a single sender or player.
	 */
	public static String prefix = "§7[§6§lX§r§bChat§7]§r ";
	/**
	 * Stays as this default in the join-count message until ServerName.json exists. Once read, the
	 * value stays in this static field.
	 */
	public static String serverName = "the server";
	
	/**
	 * Scratch result for read. It is reset to null at the start of each call.
	 */
	private String customName;
	/**
	 * Scratch result for readJSON. It is reset to null at the start of each call.
	 */
	private String jsonValue;

	@Override
	public void onEnable() {
		// Without this registration, the join and chat handlers below would never run.
		getServer().getPluginManager().registerEvents(this, this);
		
		String pluginFolder = getDataFolder().getAbsolutePath();
		File counterFile = new File(pluginFolder + File.separator + "Players" + File.separator + "System" + File.separator + "playerCount.json");
		File toggleFile = new File(pluginFolder + File.separator + "Players" + File.separator + "System" + File.separator + "ToggleCounter.json");
		
		// Seeds the counter at "0" only on first run, so startupCount has a number to parse and
		// existing counts survive restarts.
		if(!counterFile.exists())
			writeJSON("counter", "0", "playerCount.json", "System");
		
		// Counting starts switched on until an admin runs setcounter off.
		if(!toggleFile.exists())
			writeJSON("default", "on", "ToggleCounter.json", "System");
		
		getLogger().info("XChat has been enabled!");
	}

	@Override
	public void onDisable() {
		getLogger().info("XChat has been disabled!");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		//create custom name command
		if(cmd.getName().equalsIgnoreCase("setCustomName")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage(prefix + "§cOnly players can use that command!");
				return true;
			}
			Player p = (Player) sender;
			// The arguments are joined with no spaces, so "/setCustomName &aBob Smith" stores
			// "§aBobSmith".
			String joinedArgs = "";
			
			for(int i = 0;i < args.length;i++) {
				joinedArgs += args[i];
			}
			
			// Turns typed & codes into § so the name keeps its formatting when shown.
			String msg = joinedArgs.replaceAll("&", "§");
			
			// The player's UUID names both the folder and the JSON key, which is how read finds
			// the name again.
			write(msg, p.getUniqueId().toString());
			
			sender.sendMessage(prefix + "§6You set your custom name to§r " + msg);
			return true;
		}
		
		//create toggle for join counter
		if(cmd.getName().equalsIgnoreCase("setcounter")) {
			String joinedArgs = "";
			
			for(int i = 0; i < args.length;i++) {
				joinedArgs += args[i];
			}
			
			// Only an exact on or off, in any case, changes the toggle. Any other text just gets
			// an error reply.
			if(sender.hasPermission("xchat.counter")) {
				if(joinedArgs.equalsIgnoreCase("on")) {
					writeJSON("default", "on", "ToggleCounter.json","System");
					sender.sendMessage(prefix + "§6The plugin will now keep count of all new players that join your server!");
				}
				else if(joinedArgs.equalsIgnoreCase("off")) {
					writeJSON("default", "off", "ToggleCounter.json","System");
					sender.sendMessage(prefix + "§6The plugin will no longer keep count of new players that join your server!");
				}
				else {
					sender.sendMessage(prefix + "§cIncorrect use of command!");
				}
			}
			else {
				sender.sendMessage(prefix + "§cYou do not have access to that command!");
			}
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("setservername")) {
			String joinedArgs = "";
			
			for(int i = 0; i < args.length;i++) {
				joinedArgs += args[i];
			}
			
			if(sender.hasPermission("xchat.servername")) {
				// ServerName.json is created only here. onPlayerJoin checks that it exists before
				// reading it.
				writeJSON("name", joinedArgs.replaceAll("&", "§"), "ServerName.json", "System");
				sender.sendMessage(prefix + "§6You set the servers name to §r" +  
			joinedArgs.replaceAll("&", "§"));
			}
			else {
				sender.sendMessage(prefix + "§cYou do not have access to that command!");
			}
			return true;
		}
		
		// Returning false for any other command lets Bukkit show that command's usage text.
		return false;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player p = event.getPlayer();
		
		// Players with this permission get their default join message suppressed and replaced by a
		// broadcast showing their custom name. Everyone else keeps the default message.
		if(p.hasPermission("xchat.joinmsg")) {
			event.setJoinMessage(null);
			for(Player player : Bukkit.getServer().getOnlinePlayers())
				player.sendMessage(getModdedName(p) + " §ehas joined the server!");
		}
		
		//create counter for server
		String pluginFolder = getDataFolder().getAbsolutePath();
		File filePath = new File(pluginFolder + File.separator + "Players" + File.separator + p.getUniqueId().toString() + File.separator);
		
		// The missing folder marks a first join. mkdirs runs before counting, so later joins skip
		// this block.
		if(!filePath.exists())
		{
			filePath.mkdirs();
			
			String suffix = "";
			// The counter goes up even when the toggle is off. Only the message depends on the
			// toggle.
			String counter = startupCount();
			
			String selected = readJSON("default", "ToggleCounter.json", "System");
			if(selected.equals("on")) {				
				File file = new File(pluginFolder + File.separator + "Players" + File.separator + "System" + File.separator + "ServerName.json");
				if(file.exists()) {
					serverName = readJSON("name", "ServerName.json", "System");
				}
				
				// The suffix is picked by exact string match: "1", "2" and "3" get st, nd and rd,
				// and any other count such as "5" gets th.
				if(counter.equals("1")){
					suffix = "st";
					p.sendMessage(prefix + "§6You are the " + counter + suffix + " person to join " + serverName + "!");
				}
				else if(counter.equals("2")) {
					suffix = "nd";
					p.sendMessage(prefix + "§6You are the " + counter + suffix + " person to join " + serverName + "!");
				}
				else if(counter.equals("3")) {
					suffix = "rd";
					p.sendMessage(prefix + "§6You are the " + counter + suffix + " person to join " + serverName + "!");
				}
				else {
					suffix = "th";
					p.sendMessage(prefix + "§6You are the " + counter + suffix + " person to join " + serverName + "!");
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		String msg = event.getMessage();
		// The event is cancelled and resent so each recipient gets a copy built for their own
		// rights. Recipients with xchat.color, or operators, see & codes translated, and the rest
		// see the raw text.
		event.setCancelled(true);
		Player p = event.getPlayer();
		
		for(Player player : Bukkit.getServer().getOnlinePlayers()) {
			if(player.hasPermission("xchat.color"))
				player.sendMessage(getModdedName(p) + ": " + msg.replaceAll("&", "§"));
			else if(player.isOp())
				player.sendMessage(getModdedName(p) + ": " + msg.replaceAll("&", "§"));
			else
				player.sendMessage(getModdedName(p) + ": " + msg);
		}
	}
	
	private String getModdedName(Player p)
	{
		// Returns the stored custom name, or the real name in gray if no name file can be read.
		return read(p.getUniqueId().toString(), p);
	}
	
	//Write method
	public void write(String data, String name) {
		// Replaces the whole file with a one-key object and creates the player's folder first if
		// needed. IO errors are ignored.
		String pluginFolder = this.getDataFolder().getAbsolutePath();
		JSONObject json = new JSONObject();
		json.put(name, data);
		try {
			File file = new File(pluginFolder + File.separator + "Players" + File.separator + name + File.separator + "playerTag.json");
			File filePath = new File(pluginFolder + File.separator + "Players" + File.separator + name + File.separator);
			filePath.mkdirs();
			
			if(!file.exists())
				file.createNewFile();

			try(FileWriter fileWriter = new FileWriter(file)) {
				fileWriter.write(json.toJSONString());
				fileWriter.flush();
			}
		} catch (IOException e) {}
	}
	
	//Read method
	public String read(String name, Player p) {
		String pluginFolder = this.getDataFolder().getAbsolutePath();
		JSONParser parser = new JSONParser();
		// A missing or unparsable file returns the player's real name in gray. A file that parses
		// but lacks this key returns null.
		customName = null;
		try {
			File file = new File(pluginFolder + File.separator + "Players" + File.separator + name + File.separator + "playerTag.json");
			Object obj;
			try(FileReader reader = new FileReader(file)) { obj = parser.parse(reader); }
			JSONObject jsonObject = (JSONObject) obj;
			customName = (String) jsonObject.get(name);
		} 
		catch (FileNotFoundException e) { return "§7" + p.getName(); } catch (IOException e) { return "§7" + p.getName(); }
		catch (ParseException e) { return "§7" + p.getName(); }
		return customName;
	}
	
	public String startupCount() {
		// Read, increment, write back. For example, a stored "4" becomes "5", which is saved and
		// returned.
		int count = Integer.parseInt(readJSON("counter", "playerCount.json", "System"));
		count++;
		writeJSON("counter", Integer.toString(count), "playerCount.json", "System");
		return Integer.toString(count);
	}
	
	public void writeJSON(String objectName, String data, String fileName, String folder) {
		String pluginFolder = this.getDataFolder().getAbsolutePath();
		JSONObject json = new JSONObject();
		// Each file holds only this one key, so any other keys already in the file are replaced on
		// write.
		json.put(objectName, data);
		try {
			File file = new File(pluginFolder + File.separator + "Players" + File.separator + folder + File.separator + fileName);
			File filePath = new File(pluginFolder + File.separator + "Players" + File.separator + folder + File.separator);
			filePath.mkdirs();
			
			if(!file.exists())
				file.createNewFile();

			try(FileWriter fileWriter = new FileWriter(file)) {
				fileWriter.write(json.toJSONString());
				fileWriter.flush();
			}
		} catch (Exception e) {}
	}
	
	public String readJSON(String objectName, String fileName, String folder)
	{
		String pluginFolder = this.getDataFolder().getAbsolutePath();
		JSONParser parser = new JSONParser();
		// Left as null when the file is missing, cannot be parsed or lacks the key, because every
		// exception is ignored.
		jsonValue = null;
		try {
			File file = new File(pluginFolder + File.separator + "Players" + File.separator + folder + File.separator + fileName);
			Object obj;
			try(FileReader reader = new FileReader(file)) { obj = parser.parse(reader); }
			JSONObject jsonObject = (JSONObject) obj;
			// All values are stored and cast as strings, the counter included.
			jsonValue = (String) jsonObject.get(objectName);
		} 
		catch (Exception e) {}
		return jsonValue;
	}
}
