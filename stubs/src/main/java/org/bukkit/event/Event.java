// Stand-in for the Bukkit API (no registry serves it): what the stand-in server hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
