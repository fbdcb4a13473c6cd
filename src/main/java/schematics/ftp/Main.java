/*
 * Bukkit entry point: on enable it reads the connection settings from config.yml into static
 * fields, then lists the FTP folder once as a startup test. The command handler accepts only
 * players who are op or hold ftp.*. It hands download, upload, list and listftp to NewThread, so
 * each job runs off the server thread and uses the static settings as they were when the command
 * ran.
 */
package schematics.ftp;

import java.io.File;
import java.net.SocketException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * The other classes in this package read these fields; they stay null until loadConfiguration
	 * runs, and a key missing from config.yml leaves its field null.
	 */
	public static String ftpHost, ftpDir, ftpUser, ftpPassword, DirOn;
	public static String localDir;
	/**
	 * getInt gives 0 when the port key is missing, which then appears as ":0" in every URL.
	 */
	static int ftpPort;

	@Override
	public void onEnable() {

		System.out.println("SchematicFTP is Enabled.");

		// Settings must be loaded first, because the startup test builds its URL from these static
		// fields.
		loadConfiguration();
		TestConn.test();
		System.out.println("WORKED !");

	}

	@Override
	public void onDisable() {
		System.out.println("SchematicFTP is Disabled.");

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String com,
			String[] args) {

		// Only a player can run the command: the transfers report to and play sounds for a player.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.GOLD + "[SchematicFTP] "
					+ ChatColor.RED + "Only players can use this command.");
			return true;
		}
		Player p = (Player) sender;

		/* -/-/-/-/ FTP UPLOAD & DOWNLOAD SCHEMATIC COMMAND /-/-/-/- */
		if (com.equalsIgnoreCase("/ftp")) {

			if (!p.isOp() && !p.hasPermission("ftp.*")) {
				/* IF PLAYER ISN'T OP OR PERMITTED, DENY. */
				p.sendMessage(ChatColor.GOLD + "[SchematicFTP] "
						+ ChatColor.RED + "You are not allowed to use this command.");

			} else {

				// Two words mean an action plus a file name, given without ".schematic" because
				// the transfer classes append it.
				if (args.length == 2) {

					/* -/-/-/-/ DOWNLOAD FROM FTP /-/-/-/- */
					if (args[0].equalsIgnoreCase("download")) {

						// Returns at once; the result reaches the player later from the worker
						// thread.
						NewThread.StartDownloadThread(ftpHost, ftpPort,
								ftpUser, ftpPassword, ftpDir, args[1], p,
								localDir);

						/* -/-/-/ UPLOAD TO FTP /-/-/-/ */
					} else if (args[0].equalsIgnoreCase("upload")) {

						// Only the compiler needs this catch: starting the thread does not throw,
						// and Upload's SocketException is handled inside the thread.
						try {
							NewThread.StartUploadFileThread(ftpUser,
									ftpPassword, ftpHost, ftpPort, localDir, p,
									args[1], ftpDir);
						} catch (SocketException e) {
							e.printStackTrace();
						}

					} else {
						p.sendMessage(ChatColor.GOLD + "[SchematicFTP] "
								+ ChatColor.RED + "Not a valid option.");
					}

				} else if (args.length == 1) {
					/* -/-/-/ DISPLAY LOCAL FILES /-/-/-/ */
					if (args[0].equalsIgnoreCase("list")) {
						// Both lists go through a thread, so the server does not wait on the disk or
						// the FTP server.
						NewThread.ListF(p);

					} else if (args[0].equalsIgnoreCase("listftp")) {
						NewThread.ListFTP(p);
					} else {
						/* NOT A VALID OPTION, DISPLAY OPTIONS */
						p.sendMessage(ChatColor.GOLD + "[SchematicFTP] "
								+ ChatColor.RED + "Not a valid option. \n"
								+ ChatColor.AQUA + " ---------" + ChatColor.GOLD
								+ "OPTIONS" + ChatColor.AQUA + "--------- \n "
								+ ChatColor.GOLD + "//ftp list " + ChatColor.GREEN
								+ "(Displays files in the map) \n "
								+ ChatColor.GOLD + "//ftp [Download/upload] [FileName] "
								+ ChatColor.GREEN
								+ "(Download or upload files from/to the FTP) \n"
								+ ChatColor.GOLD + "//ftp listftp " + ChatColor.GREEN
								+ "(List files on the FTP) \n" + ChatColor.AQUA
								+ " ------------------------- \n ");

					}
				} else {
					/* NOT A VALID OPTION, DISPLAY OPTIONS */
					p.sendMessage(ChatColor.GOLD + "[SchematicFTP] "
							+ ChatColor.RED + "Not a valid option. \n"
							+ ChatColor.AQUA + " ---------" + ChatColor.GOLD
							+ "OPTIONS" + ChatColor.AQUA + "--------- \n "
							+ ChatColor.GOLD + "//ftp list " + ChatColor.GREEN
							+ "(Displays files in the map) \n " + ChatColor.GOLD
							+ "//ftp [Download/upload] [FileName] " + ChatColor.GREEN
							+ "(Download or upload files from/to the FTP) \n"
							+ ChatColor.GOLD + "//ftp listftp " + ChatColor.GREEN
							+ "(List files on the FTP) \n" + ChatColor.AQUA
							+ " ------------------------- \n ");
				}
			}
		}

		// Returning true on every path, denials included, keeps Bukkit from also printing the
		// plugin.yml usage text.
		return true;
	}

	public void loadConfiguration() {

		File configFile = new File(getDataFolder(), "config.yml");
		/* -/-/-/ LOAD CONFIG *-/-/-/ */
		System.out.println("[SchematicsFTP]: Checking if config.yml exists");

		// saveDefaultConfig copies the config.yml bundled in the plugin jar and never overwrites
		// an existing one, so edits survive restarts.
		if (!configFile.exists()) {
			System.out
					.print("[SchematicsFTP]: Config.yml does not exist, creating one now");
			saveDefaultConfig();
		} else {
			System.out.println("[SchematicsFTP]: Config.yml exists");
		}

		ftpHost = getConfig().getString("connection.IP");
		ftpPort = getConfig().getInt("connection.port");
		ftpDir = getConfig().getString("connection.directory");
		/* -/-/-/ LOGIN CREDENTIALS /-/-/-/ */
		ftpUser = getConfig().getString("connection.username");
		ftpPassword = getConfig().getString("connection.password");
		// Callers append names directly, so local.dir must end with a separator, such as
		// "plugins/schematics/".
		localDir = getConfig().getString("local.dir");

	}

}
