package schematics.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Fetches one schematic from the FTP server into the local folder and reports progress to the
 * requesting player.
 */
public class Download {
	private static final int BUFFER_SIZE = 4096;

	public static void download(String ip, int port, String us, String pw,
			String ftpDir, String FileToDownload, Player p, String localDir) {
		/* GET TIME */
		long startTime = System.currentTimeMillis();

		// Plain concatenation, so localDir needs a trailing separator: "plugins/s/" + "house"
		// gives "plugins/s/house.schematic".
		File localFile = new File(localDir + FileToDownload + ".schematic");
		// Names that resolve outside localDir, such as "../x", are refused before any connection
		// is opened.
		if (!isInLocalDir(localDir, localFile)) {
			p.sendMessage(ChatColor.RED + "Error: invalid file name "
					+ ChatColor.GOLD + FileToDownload);
			return;
		}

		/* FTP DETAILS */
		// FTP URL
		String ftpUrl = "ftp://%s:%s@%s/%s;type=i";
		String host = ip + ":" + port;
		String filePath;

		/* ON HOST GET PATH */
		filePath = ftpDir + FileToDownload + ".schematic";

		/* ADD VALUES */
		ftpUrl = String.format(ftpUrl, us, pw, host, filePath);
		// Log the URL without the password
		System.out.println(String.format("ftp://%s:%s@%s/%s;type=i", us,
				"****", host, filePath));
		InputStream is = null;
		FileOutputStream os = null;
		try {
			// Launch connection
			URL url = new URL(ftpUrl);
			URLConnection conn = url.openConnection();
			// Connecting gives up after 3000 ms instead of waiting indefinitely.
			conn.setConnectTimeout(3000);

			is = conn.getInputStream();

			// Write received file to local directory
			os = new FileOutputStream(localFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = -1;
			// GET FILE SIZE: counted as it is read, since the connection does not tell it before.
			long fileSize = 0;

			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
				fileSize += bytesRead;
			}

			p.sendMessage(ChatColor.GREEN + "FileSize = " + ChatColor.AQUA
					+ fileSize / 1024.0 + ChatColor.GREEN + " Kb");

			/* CALC. TIME ENDING */
			long end = System.currentTimeMillis();

			p.sendMessage(ChatColor.GREEN + "File downloaded in total time: "
					+ ChatColor.RED + "[" + ChatColor.AQUA + (end - startTime)
					/ 1000.0 + ChatColor.RED + "]" + ChatColor.AQUA + " sec"
					+ ChatColor.GREEN + ". FileName: " + ChatColor.RED + "["
					+ ChatColor.AQUA + FileToDownload + ChatColor.RED + "]");
			p.playSound(p.getLocation(), Sound.LEVEL_UP, 2.0F, 1.0F);
			os.close();
			is.close();

		} catch (IOException e) {
			p.sendMessage(ChatColor.RED + "Error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Also after a failure, the local file and the FTP connection are released.
			FtpMeth.closeQuietly(os);
			FtpMeth.closeQuietly(is);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing; any IOException counts as
	 * outside the folder.
	 */
	private static boolean isInLocalDir(String dir, File target) {
		try {
			String prefix = String.valueOf(dir);
			String base = new File(prefix).getCanonicalPath();
			// The trailing separator keeps base "/srv/schem/" from also matching a sibling such as
			// "/srv/schem2/x".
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
