// Stand-in for the Minecraft server: it loads one plugin's jar, enables it and hands it the
// commands that one player types on standard input. It does the host's part and no more.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

	/** The one player: starts as an operator; "op" and "deop" on the console change that. */
	static class ConsolePlayer implements Player {
		boolean op = true;

		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public boolean isOp() {
			return op;
		}

		/** As a server with no permission plugin: an undeclared permission is an operator's. */
		@Override
		public boolean hasPermission(String name) {
			return op;
		}

		@Override
		public Location getLocation() {
			return new Location();
		}

		@Override
		public void playSound(Location location, Sound sound, float volume, float pitch) {
			System.out.println("[sound] " + sound);
		}
	}

	public static void main(String[] args) throws Exception {
		URLClassLoader loader = new URLClassLoader(
				new URL[] { new File(args[0]).toURI().toURL() },
				StandInServer.class.getClassLoader());
		Map<?, ?> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Map<?, ?> commands = (Map<?, ?>) description.get("commands");
		JavaPlugin plugin = (JavaPlugin) loader
				.loadClass((String) description.get("main")).newInstance();
		plugin.init(new File("plugins", (String) description.get("name")));
		plugin.onEnable();

		ConsolePlayer player = new ConsolePlayer();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			if (line.equals("op") || line.equals("deop")) {
				player.op = line.equals("op");
			} else if (line.startsWith("/")) {
				String[] words = line.substring(1).split(" ");
				String label = words[0];
				Object known = null;
				for (Object name : commands.keySet()) {
					if (label.equalsIgnoreCase(String.valueOf(name))) {
						known = name;
					}
				}
				if (known == null) {
					System.out.println("Unknown command.");
				} else {
					plugin.onCommand(player, new Command(String.valueOf(known)), label,
							Arrays.copyOfRange(words, 1, words.length));
				}
			}
		}
		plugin.onDisable();
	}
}
