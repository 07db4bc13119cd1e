// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public interface PlayerJoinEvent {

    Player getPlayer();
}
