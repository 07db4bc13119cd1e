// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Team {

    void setPrefix(String prefix);

    /** A player is on one team of a scoreboard at a time. */
    void addPlayer(OfflinePlayer player);
}
