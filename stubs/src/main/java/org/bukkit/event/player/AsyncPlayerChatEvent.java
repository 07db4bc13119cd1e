// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public interface AsyncPlayerChatEvent {

    Player getPlayer();

    String getMessage();

    /** Shown as String.format(format, name, message) once the handlers ran. */
    void setFormat(String format);
}
