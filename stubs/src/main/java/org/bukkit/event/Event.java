// Stand-in of the Paper API (org.bukkit.event.Event).
package org.bukkit.event;

public abstract class Event {
}
