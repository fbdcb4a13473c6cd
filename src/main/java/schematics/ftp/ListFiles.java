package schematics.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Lists schematics locally or on the FTP server, and probes the server when the plugin starts.
 */
public class ListFiles {
	
	/**
	 * Shows only regular files in localDir; subdirectories are skipped and names keep their
	 * extension.
	 */
	public static void files(Player p) {
		p.sendMessage(ChatColor.AQUA + "---------" + ChatColor.GOLD + "Files"
				+ ChatColor.AQUA + "-----------");
		p.sendMessage("");
		p.sendMessage("");
		File fi = new File(String.valueOf(Main.localDir));
		File[] f = fi.listFiles();
		// A missing or unset folder lists nothing: listFiles gives null for it.
		for (int i = 0; f != null && i < f.length; i++) {
			if (f[i].isFile()) {
				p.sendMessage(ChatColor.GOLD + f[i].getName());

			}
		}
		p.sendMessage("");
		p.sendMessage("");
		p.sendMessage(ChatColor.AQUA + "-------------------------");
	}
	
	public static void ListFilesFTP(Player p) {
		// ";type=i" asks for binary transfer, as defined for FTP URLs.
		String ftpUrl = "ftp://%s:%s@%s/%s;type=i";
		String host = Main.ftpHost + ":" + Main.ftpPort;

		System.out.println(Main.localDir);
		// ftpDir is the path, so each line read below is one entry of the server's reply for that
		// directory.
		ftpUrl = String.format(ftpUrl, Main.ftpUser, Main.ftpPassword, host,
				Main.ftpDir);

		BufferedReader reader = null;
		try {
			URL url = new URL(ftpUrl);
			URLConnection conn = url.openConnection();
			// Connecting, and each read after it, gives up after 3000 ms instead of waiting
			// indefinitely.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);

			InputStream is = conn.getInputStream();
			reader = new BufferedReader(
					new InputStreamReader(is));
			String file = null;

			p.sendMessage(ChatColor.AQUA + "----------------------"
					+ ChatColor.GOLD + "FTP-Files" + ChatColor.AQUA
					+ "-----------------------");
			while ((file = reader.readLine()) != null) {
				// Colour digits and colons gray, dashes red, the rest gold
				StringBuilder str = new StringBuilder();
				// Every character gets its own two-character colour code, so "a-1" becomes
				// "§6a§c-§71" and a line roughly triples in length.
				for (int i = 0; i < file.length(); i++) {
					char c = file.charAt(i);
					String c2 = c + "";
					if (c2.equalsIgnoreCase("0") || c2.equalsIgnoreCase("1")
							|| c2.equalsIgnoreCase("2")
							||

							c2.equalsIgnoreCase("3")
							|| c2.equalsIgnoreCase("4")
							|| c2.equalsIgnoreCase("5")

							|| c2.equalsIgnoreCase("6")
							|| c2.equalsIgnoreCase("7")
							|| c2.equalsIgnoreCase("8")
							|| c2.equalsIgnoreCase("9")
							|| c2.equalsIgnoreCase(":")) {
						str.append(ChatColor.GRAY + c2);
					} else if (c2.equalsIgnoreCase("-")) {
						str.append(ChatColor.RED + c2);
					} else {
						str.append(ChatColor.GOLD + c2);
					}
				}

				file = str.toString();

				p.sendMessage(file);
			}

			p.sendMessage(ChatColor.AQUA
					+ "-----------------------------------------------------");

		} catch (IOException ex) {
			// toString includes the exception class as well as its message.
			p.sendMessage(ChatColor.RED + "Error: " + ex.toString());
		} finally {
			// Closing the reader also ends the listing's FTP connection.
			FtpMeth.closeQuietly(reader);
		}
	}
	
	/**
	 * Console-only variant of ListFilesFTP used by TestConn during enable; it prints the raw lines
	 * without colouring.
	 */
	public static void StartupTest() {
		String ftpUrl = "ftp://%s:%s@%s/%s;type=i";
		String host = Main.ftpHost + ":" + Main.ftpPort;

		System.out.println(Main.localDir);
		ftpUrl = String.format(ftpUrl, Main.ftpUser, Main.ftpPassword, host,
				Main.ftpDir);

		BufferedReader reader = null;
		try {
			URL url = new URL(ftpUrl);
			URLConnection conn = url.openConnection();
			// As in ListFilesFTP: enable runs on the server's thread and must not wait indefinitely.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);

			InputStream is = conn.getInputStream();
			reader = new BufferedReader(
					new InputStreamReader(is));
			String file = null;

			System.out.println("----------------------" + ChatColor.GOLD
					+ "Test-Run" + ChatColor.AQUA
					+ "-----------------------");
			while ((file = reader.readLine()) != null) {
				System.out.println(file);
			}

			// Printed only after the whole listing was read without an IOException.
			System.out
					.println("Test succsesfully executed, FTP database exsists");
			System.out
					.println("-----------------------------------------------------");

		} catch (IOException ex) {
			System.out.println(ex.toString());
		} finally {
			// Closing the reader also ends the listing's FTP connection.
			FtpMeth.closeQuietly(reader);
		}
	}

}
