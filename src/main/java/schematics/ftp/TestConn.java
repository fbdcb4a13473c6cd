/*
 * Runs the startup listing once; any exception that escapes it only prints a console hint.
 */
package schematics.ftp;

public class TestConn {

	public static void test() {
		try {
			ListFiles.StartupTest();
		} catch (Exception e) {
			System.out
					.println("[DEBUG] First time running the plugin ?, if not,  check SchematicFTP's config file or the FTP server for errors.");
		}
	}

}
