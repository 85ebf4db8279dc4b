// Stand-in of the Paper API (org.bukkit.event.entity.EntityResurrectEvent).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityResurrectEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private boolean cancelled;

    public EntityResurrectEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
