// Stand-in for the Bukkit server (no registry serves one): it loads the plug-ins in plugins/, then
// turns console lines into players, events and commands. Only what the profiler plug-in calls.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	/** Every declared command and alias, in lower case. */
	private final Map<String, Declared> commands = new HashMap<>();
	private final Map<String, Sender> online = new LinkedHashMap<>();
	private final Sender console = new Sender("CONSOLE", null);

	private record Declared(JavaPlugin plugin, Command command) {
	}

	/** An online player, or the console when it has no address. Operators have every permission. */
	private static class Sender implements Player {
		private final String name;
		private final InetSocketAddress address;
		private boolean op;

		Sender(String name, InetSocketAddress address) {
			this.name = name;
			this.address = address;
			this.op = address == null;
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String permission) {
			return op;
		}

		public void sendMessage(String message) {
			System.out.println(address == null ? message : "[to " + name + "] " + message);
		}

		public InetSocketAddress getAddress() {
			return address;
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** The online players whose names start with the given text, ignoring case. */
	public List<Player> matchPlayer(String name) {
		List<Player> players = new ArrayList<>();
		for (Sender player : online.values()) {
			if (player.name.regionMatches(true, 0, name, 0, name.length())) {
				players.add(player);
			}
		}
		return players;
	}

	/**
	 * Reads plugin.yml through the loader, creates its main class, hands it this server and a logger
	 * named after it, takes its commands and enables it.
	 */
	@SuppressWarnings("unchecked")
	public void enable(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, Logger.getLogger((String) description.get("name")));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
			Declared command = new Declared(plugin, new Command(entry.getKey()));
			commands.put(entry.getKey().toLowerCase(), command);
			for (Object alias : (List<Object>) entry.getValue().getOrDefault("aliases", List.of())) {
				commands.put(alias.toString().toLowerCase(), command);
			}
		}
		plugins.add(plugin);
		plugin.onEnable();
	}

	/** Carries out one console line; false once the server stops. */
	public boolean console(String line) {
		String[] words = line.split(" ", 3);
		switch (words[0]) {
		case "stop" -> {
			plugins.forEach(JavaPlugin::onDisable);
			return false;
		}
		case "join" -> {
			Sender player = new Sender(words[1], new InetSocketAddress(words[2], 0));
			online.put(player.name, player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		case "op", "kick", "as" -> {
			Sender player = online.get(words[1]);
			if (player == null) {
				System.out.println(words[1] + " is not online");
			} else if (words[0].equals("op")) {
				player.op = true;
			} else if (words[0].equals("kick")) {
				pluginManager.callEvent(new PlayerKickEvent(player, words[2]));
				online.remove(player.name);
			} else if (words[2].startsWith("/")) {
				pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, words[2]));
				dispatch(player, words[2].substring(1));
			} else {
				System.out.println("<" + player.name + "> " + words[2]);
			}
		}
		default -> {
			pluginManager.callEvent(new ServerCommandEvent(line));
			dispatch(console, line);
		}
		}
		return true;
	}

	/** Runs a declared command or alias with the rest of the words as its arguments. */
	private void dispatch(CommandSender sender, String text) {
		String[] words = text.split(" ");
		Declared declared = commands.get(words[0].toLowerCase());
		if (declared == null) {
			sender.sendMessage("Unknown command");
		} else {
			declared.plugin().onCommand(sender, declared.command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/** Run in the server's folder: enables each jar in plugins/, then reads console lines until stop. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
		Server server = new Server();
		File folder = new File("plugins");
		folder.mkdirs();
		for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.enable(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.console(line == null ? "stop" : line));
	}
}
