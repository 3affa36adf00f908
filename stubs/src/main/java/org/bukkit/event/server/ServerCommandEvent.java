// Stand-in for the Bukkit API (no registry serves it): only what the profiler plug-in calls.
package org.bukkit.event.server;

import org.bukkit.event.Event;

/** A line typed at the server console, without a leading slash. */
public class ServerCommandEvent extends Event {
	private final String command;

	public ServerCommandEvent(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}
}
