// Stand-in for the Bukkit API (no registry serves it): only what the profiler plug-in calls.
package org.bukkit.event;

public interface Listener {
}
