/*
 * Holds an empty static SyncFiles method; calling it does nothing.
 */
package schematics.ftp;

public class AutoSync {

	public static void SyncFiles() {
	}
}
