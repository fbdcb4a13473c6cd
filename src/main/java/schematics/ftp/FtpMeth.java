/*
 * Uploads a named schematic from the configured local folder to the FTP server by writing to an
 * ftp: URL connection, and sends the player a chat message at each step. Upload first refuses
 * names that resolve outside the folder, then names with no file, and only then connects and
 * streams the bytes.
 */
package schematics.ftp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class FtpMeth {
	private static final int BUFFER_SIZE = 4096;
	public static String filePath;

	public static void Upload(String us, String pw, String ip, int port,
			String localDir, Player p, String fileToBe, String pathOnFTP)
			throws SocketException {

		// The path is plain concatenation with Main.localDir, not the localDir parameter:
		// "plugins/s/" + "house" gives "plugins/s/house.schematic".
		File file = new File(Main.localDir + fileToBe + ".schematic");

		// Containment is checked before existence, so "../x" is refused even when that file
		// exists.
		if (!isInLocalDir(Main.localDir, file)) {
			p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "FTP"
					+ ChatColor.RED + "]" + ChatColor.RED + " Invalid file name: "
					+ ChatColor.GOLD + fileToBe);
		} else if (file.exists()) {
			// FTP URL
			String ftpUrl = "ftp://%s:%s@%s/%s;type=i";
			String host = ip + ":" + port;

			/* GET LOCAL FILE PATH */
			String filePath = Main.localDir + fileToBe + ".schematic";

			/* ADD VALUES */
			ftpUrl = String.format(ftpUrl, us, pw, host, pathOnFTP
					+ fileToBe + ".schematic");

			p.sendMessage(ChatColor.YELLOW + "Starting upload... ");

			OutputStream outputStream = null;
			FileInputStream inputStream = null;
			try {
				p.sendMessage(ChatColor.YELLOW
						+ "Astableshing connection to FTP...");
				URL url = new URL(ftpUrl);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(3000);
				p.sendMessage(ChatColor.GREEN + "Connection succes !");
				// openConnection does not contact the server; the connection is made here, so the
				// timeout set above applies to this call.
				outputStream = conn.getOutputStream();
				p.sendMessage(ChatColor.GREEN + "Creating O.S.");
				p.sendMessage(ChatColor.GREEN + "Loading in file "
						+ ChatColor.RED + "[" + ChatColor.AQUA + fileToBe
						+ ChatColor.RED + "]");
				inputStream = new FileInputStream(filePath);
				p.sendMessage(ChatColor.GREEN + "File loaded.");
				byte[] buffer = new byte[BUFFER_SIZE];
				int bytesRead = -1;
				p.sendMessage(ChatColor.GREEN + "Sending: " + ChatColor.RED
						+ "[" + ChatColor.AQUA + fileToBe + ChatColor.RED + "]"
						+ ChatColor.GREEN + " to FTP");
				// read returns the number of bytes it filled, up to 4096, or -1 at end of file;
				// writing only bytesRead keeps stale bytes from a shorter last chunk out of the
				// upload.
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}
				p.sendMessage(ChatColor.GREEN + "Done !");

				inputStream.close();
				outputStream.close();

				p.sendMessage(ChatColor.GREEN + "File uploaded !");
				p.playSound(p.getLocation(), Sound.LEVEL_UP, 2.0F, 1.0F);

			} catch (IOException ex) {
				ex.printStackTrace();
				p.sendMessage(ChatColor.RED + "Error: " + ex.getMessage());
			} finally {
				// Also after a failure, the local file and the FTP connection are released.
				closeQuietly(inputStream);
				closeQuietly(outputStream);
			}
		} else {
			p.sendMessage(ChatColor.RED + "[" + ChatColor.AQUA + "FTP"
					+ ChatColor.RED + "]" + ChatColor.RED + " File: "
					+ ChatColor.GOLD + fileToBe + ChatColor.RED
					+ " dose not exist.");
		}
	}

	/**
	 * Closes c when it is open; closing twice does nothing, and a failure to close is ignored. Also
	 * used by Download and ListFiles.
	 */
	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static boolean isInLocalDir(String dir, File target) {
		try {
			String prefix = String.valueOf(dir);
			String base = new File(prefix).getCanonicalPath();
			// The added separator stops a sibling folder from matching: with dir "plugins/s/",
			// base ".../plugins/s/" rejects ".../plugins/s2/x.schematic". A null dir becomes the
			// text "null", and a path that cannot be resolved counts as outside.
			if (prefix.isEmpty() || prefix.endsWith("/")
					|| prefix.endsWith(File.separator)) {
				if (!base.endsWith(File.separator)) {
					base = base + File.separator;
				}
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
