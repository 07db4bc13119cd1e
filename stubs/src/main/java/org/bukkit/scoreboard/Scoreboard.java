// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.scoreboard;

public interface Scoreboard {

    /** Refuses a name already registered. */
    Team registerNewTeam(String name);

    /** Null for an unknown name. */
    Team getTeam(String name);
}
