/*
 * Starts a new, unmanaged thread for each download, upload, local listing or FTP listing, so the
 * command handler returns before any disk or network work begins. The parameters are final so the
 * anonymous Thread subclasses can capture them. Nothing limits how many threads run at once, and
 * each one reports to the player from its own thread.
 */
package schematics.ftp;

import java.net.SocketException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class NewThread {

	public static void StartDownloadThread(final String ip, final int port,
			final String us, final String pw, final String ftpDir, final String FileToDownload, final Player p, final String localDir) {
		new Thread() {
			@Override
			public void run() {
				Download.download(ip, port, us, pw, ftpDir, FileToDownload, p, localDir);
			}
		}.start();
	}

	public static void StartUploadFileThread(final String us, final String pw,
			final String ip, final int port, final String localDir,
			final Player p, final String fileToBe, final String pathOnFTP)
			throws SocketException {
		
		new Thread() {
			@Override
			public void run() {
				try {
					FtpMeth.Upload(us, pw, ip, port, localDir, p,
							fileToBe, pathOnFTP);
				} catch (SocketException e) {
					e.printStackTrace();
					p.sendMessage(ChatColor.RED + "Error: " + e.getMessage());
				}
			}
		}.start();
	}

	public static void ListF(final Player p) {
		new Thread() {
			@Override
			public void run() {
				ListFiles.files(p);
			}
		}.start();
	}

	public static void ListFTP(final Player p) {
		new Thread() {
			@Override
			public void run() {
				ListFiles.ListFilesFTP(p);
			}
		}.start();
	}

}
