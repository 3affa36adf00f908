// Stand-in for the Bukkit API (no registry serves it): only what the profiler plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	/** The address the player joined from. */
	InetSocketAddress getAddress();
}
