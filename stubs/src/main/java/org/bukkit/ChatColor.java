// Stand-in for the Bukkit API: only the members that the plugin calls.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), GOLD('6'), RED('c'), GREEN('a'), YELLOW('e'), GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/** The chat colour code: the section sign and the colour's character. */
	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
