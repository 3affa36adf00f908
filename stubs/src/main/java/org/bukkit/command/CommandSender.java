// Stand-in for the Bukkit API (no registry serves it): only what the profiler plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
