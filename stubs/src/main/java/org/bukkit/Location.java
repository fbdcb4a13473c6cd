// Stand-in for the Bukkit API: the place a player stands; the plugin calls none of its members.
package org.bukkit;

public class Location {
}
