package me.raltato.craqsperms.methods;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.raltato.craqsperms.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class PermissionsManager {
	
	public static String prefix = "§6Permissions §7| §e";
	/**
	 * Holds per-player permission lists under Permissions.Players.<uuid> and the default list
	 * under Permissions.Default.
	 */
	public static File file = new File("plugins/CraqsPermissions", "permissions.yml");
	public static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	/**
	 * The attachment each player got last from refreshPermissions and from resetPermissions; the
	 * next call of the same method removes it.
	 */
	private static Map<UUID, PermissionAttachment> refreshAttachments = new HashMap<UUID, PermissionAttachment>();
	private static Map<UUID, PermissionAttachment> resetAttachments = new HashMap<UUID, PermissionAttachment>();

	/**
	 * Returns a list with all the Permissions of a Player
	 * @param p Player Object
	 * @return List of Permissions
	 */
	public static List<String> getPerms(Player p){
		// Returns null only when there is no config or no player; otherwise it always returns a
		// list.
		if(cfg == null || p == null) {
			return null;
		}
		List<String> perms = (cfg.get("Permissions.Players." + p.getUniqueId()) != null) ? cfg.getStringList("Permissions.Players." + p.getUniqueId()) : new ArrayList<String>();
		// A player with no stored entry gets one fixed entry. It is not saved here, but the first
		// addPermission writes it back along with the new permission.
		if(cfg.get("Permissions.Players." + p.getUniqueId()) == null) {
			perms.add("craq.ist.cool");
		}
		return perms;
	}
	
	/**
	 * Refreshes all permissions of a Player
	 * @param p The player Object
	 */
	public static void refreshPermissions(Player p) {
		try {
			// Each call replaces the attachment of the last call. Player permissions are granted
			// first, then the default list, then those of every group listing the player.
			PermissionAttachment perms = p.addAttachment(Main.getInstance());
			PermissionAttachment old = refreshAttachments.put(p.getUniqueId(), perms);
			if(old != null) old.remove();
			for(String c : getPerms(p)) {
				perms.setPermission(c, true);
			}
			for(String c : cfg.getStringList("Permissions.Default")) {
				perms.setPermission(c, true);
			}
			
			for(String c : GroupManager.getGroups()) {
				// Names are compared ignoring case, as addUser and removeUser do.
				if(GroupManager.getUsers(c).stream().anyMatch(p.getName()::equalsIgnoreCase)){
					for(String perm : GroupManager.getPermissions(c)) {
						perms.setPermission(perm, true);
					}
				}
			}
			
			System.out.println("Permissions | Loaded Permissions for " + p.getUniqueId() + "(" + p.getName() + ")");	
		}catch(Exception ex) {
			// Failures are only logged; no stack trace is printed.
			System.out.println("Permissions | FAILED to load Permissions for " + p.getUniqueId() + "(" + p.getName() + ")");
		}
	}
	
	/**
	 * Resets all Permissions of a Player (Only from Config Side)
	 * @param p The player Object
	 */
	public static void resetPermissions(Player p) {
		try {
			// Sets each stored permission to false on an attachment that replaces the one of the
			// last call. Errors are ignored.
			PermissionAttachment perms = p.addAttachment(Main.getInstance());
			PermissionAttachment old = resetAttachments.put(p.getUniqueId(), perms);
			if(old != null) old.remove();
			for(String c : getPerms(p))
				perms.setPermission(c, false);
		}
		catch(Exception e) {
			
		}
	}
	
	/**
	 * Adds a permission to a player and Refreshes its permissions
	 * @param p the player object
	 * @param perm the permission
	 */
	public static void addPermission(Player p , String perm) {
		try {
			// A null or empty permission leaves the config and attachments untouched.
			if(perm == null || perm.isEmpty())
				return;
			
			resetPermissions(p);
			List<String> perms = new ArrayList<String>();
			if(getPerms(p) != null) {
				for(String c : getPerms(p)) 
					perms.add(c);
				
				// Player permissions keep the caller's casing, unlike group permissions.
				perms.add(perm);	
			}else {
				perms.add(perm);
			}
			cfg.set("Permissions.Players." + p.getUniqueId(), perms);
			cfg.save(file);
			refreshPermissions(p);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes a permission from a player and Refreshes it later
	 * @param p The player object
	 * @param perm The permission
	 */
	public static void removePermission(Player p, String perm) {
		try {
			resetPermissions(p);
			List<String> perms = new ArrayList<String>();
			if(getPerms(p) == null)
				return;
			for(String c : getPerms(p)) {
				// Removes every entry equal ignoring case.
				if(!c.equalsIgnoreCase(perm)) {
					perms.add(c);
				}
			}
			cfg.set("Permissions.Players." + p.getUniqueId(), perms);
			cfg.save(file);
			refreshPermissions(p);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Resets all default Permission
	 */
	public static void resetDefaultPermissions() {
		try {
			List<String> perms = new ArrayList<String>();
			perms.add("essentials.spawn");
			perms.add("essentials.tpa");
			perms.add("essentials.tpaccept");
			perms.add("essentials.tpdeny");
			perms.add("essentials.msg");
			perms.add("essentials.reply");
			perms.add("chatex.chat");
			
			// Replaces the whole default list; entries added by hand are lost.
			cfg.set("Permissions.Default", perms);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds a permission to the default list
	 * @param perm The permission
	 */
	public static void addDefaultPermission(String perm) {
		try {
			// Stored lower-cased and appended without checking for an existing entry.
			List<String> perms = cfg.getStringList("Permissions.Default");
			perms.add(perm.toLowerCase());
			cfg.set("Permissions.Default", perms);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes a permission from the default list
	 * @param perm The permission
	 */
	public static void removeDefaultPermission(String perm) {
		try {
			List<String> perms = new ArrayList<String>();
			for(String c : cfg.getStringList("Permissions.Default")) {
				// Removes every entry equal ignoring case.
				if(!c.equalsIgnoreCase(perm)) {
					perms.add(c);
				}
			}
			cfg.set("Permissions.Default", perms);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
