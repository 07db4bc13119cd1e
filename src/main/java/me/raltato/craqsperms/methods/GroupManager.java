package me.raltato.craqsperms.methods;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.raltato.craqsperms.commands.Permissions_CMD;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class GroupManager {
	
	/**
	 * Loaded once when the class is first used; every method reads and edits this in-memory copy
	 * and writes the whole file back on save.
	 */
	public static File file = new File("plugins/CraqsPermissions", "groups.yml");
	public static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
	/**
	 * Returns a list of all groups if the config is not empty
	 * @return List of all Groups
	 */
	public static List<String> getGroups(){
		// A missing key yields an empty list rather than null.
		return (cfg.get("Permissions.Groups.AllGroups") != null) ? cfg.getStringList("Permissions.Groups.AllGroups") : new ArrayList<String>();
	}
	
	/**
	 * Returns the prefix of a specified group
	 * @param group The group
	 * @return String
	 */
	public static String getPrefix(String group) {
		// Group sections are keyed by the lower-cased name, so lookups ignore the caller's casing.
		return cfg.getString("Permissions.Groups." + group.toLowerCase() + ".Prefix");
	}
	
	/**
	 * Returns the suffix of a specified group
	 * @param group The group
	 * @return String
	 */
	public static String getSuffix(String group) {
		return cfg.getString("Permissions.Groups." + group.toLowerCase() + ".Suffix");
	}
	
	/**
	 * Sets the prefix of a specified Group
	 * @param group The group
	 * @param prefix The new Prefix
	 */
	public static void setPrefix(String group , String prefix) {
		try {
			group = group.toLowerCase();
			cfg.set("Permissions.Groups." + group + ".Prefix", prefix);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the suffix of a specified Group
	 * @param group The group
	 * @param suffix The new Suffix
	 */
	public static void setSuffix(String group, String suffix) {
		try {
			group = group.toLowerCase();
			cfg.set("Permissions.Groups." + group + ".Suffix", suffix);
			cfg.save(file);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds a player to a group
	 * @param group The group
	 * @param p The player to add
	 */
	public static void addUser(String group , OfflinePlayer p) {
		try{
			group = group.toLowerCase();	
			List<String> users = new ArrayList<String>();
			boolean set = false;
			// Names are compared ignoring case, so a player already listed is not added again and
			// keeps its stored spelling.
			for(String c : getUsers(group)) {
				if(c.equalsIgnoreCase(p.getName())) {
					users.add(c);
					set = true;
				}else {
					users.add(c);
				}
			}
			if(!set) users.add(p.getName());
			cfg.set("Permissions.Groups." + group + ".Users", users);
			cfg.save(file);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	} 
	
	/**
	 * Removes a player from a group
	 * @param group The group
	 * @param p the player to remove
	 */
	public static void removeUser(String group , OfflinePlayer p) {
		try {
			group = group.toLowerCase();
			List<String> users = new ArrayList<String>();
			// Drops every entry that matches the player's name ignoring case.
			for(String c : getUsers(group)) {
				if(!c.equalsIgnoreCase(p.getName())) {
					users.add(c);
				}
			}
			cfg.set("Permissions.Groups." + group + ".Users", users);
			cfg.save(file);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns a list of all Users which are in a group
	 * @param group The group
	 * @return List 
	 */
	public static ArrayList<String> getUsers(String group) {
		group = group.toLowerCase();
		return (ArrayList<String>) ((cfg.get("Permissions.Groups." + group + ".Users") != null) ? cfg.getStringList("Permissions.Groups." + group + ".Users") : new ArrayList<String>());
	}
	
	/**
	 * Creates a new Group
	 * @param name The groupname
	 */
	public static void createGroup(String name) {
		try {
			name = name.toLowerCase();
			List<String> groups = new ArrayList<String>();
			boolean set = false;
			if(getGroups() != null) {
				for(String c : getGroups()) {
					if(!c.equalsIgnoreCase(name)) {
						groups.add(c);
					}else {
						set = true;
					}
				}
			}
			if(!set) {
				groups.add(name);
				set = true;
			}
			cfg.set("Permissions.Groups.AllGroups", groups);
			// This flag is what exists() reads; the AllGroups list is not consulted there.
			cfg.set("Permissions.Groups." + name.toLowerCase() + ".Registered", true);
			cfg.save(file);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns if a group exists
	 * @param group The groupname
	 * @return if the group exists
	 */
	public static boolean exists(String group) {
		// A group never created has no flag, which reads as false.
		return cfg.getBoolean("Permissions.Groups." + group.toLowerCase() + ".Registered");
	}
	
	/**
	 * Deletes a group
	 * @param name the groupname
	 */
	public static void deleteGroup(String name) {
		try {
			name = name.toLowerCase();
			List<String> groups = new ArrayList<String>();
			if(getGroups() != null) {
				for(String c : getGroups()) {
					if(!c.equalsIgnoreCase(name)){
						groups.add(c);				
					}
				}
			}
			cfg.set("Permissions.Groups.AllGroups", groups);
			// Only the flag is cleared; prefix, suffix, users and permissions stay in the file and
			// are there again if the group is recreated.
			cfg.set("Permissions.Groups." + name.toLowerCase() + ".Registered", false);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
		
	/**
	 * Returns all permissions of a group
	 * @param group The group
	 * @return List of Permissions
	 */
	public static ArrayList<String> getPermissions(String group){
		return (ArrayList<String>) ((cfg.get("Permissions.Groups." + group.toLowerCase() + ".Permissions") != null) ? cfg.getStringList("Permissions.Groups." + group.toLowerCase() + ".Permissions") : new ArrayList<String>());
	}
	
	/**
	 * Adds a permission to a group
	 * @param group The group
	 * @param perm The permission
	 */
	public static void addPermission(String group , String perm) {
		try {
			group = group.toLowerCase();
			// Group permissions are stored lower-cased and appended without checking for an
			// existing entry.
			perm = perm.toLowerCase();
			ArrayList<String> perms = new ArrayList<String>();
			for(String c : getPermissions(group)) {
				perms.add(c);
			}
			perms.add(perm);
			cfg.set("Permissions.Groups." + group + ".Permissions", perms);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes a permission from a group
	 * @param group The group
	 * @param perm The permission
	 */
	public static void removePermission(String group ,String perm) {
		try {
			group = group.toLowerCase();
			perm = perm.toLowerCase();
			ArrayList<String> perms = new ArrayList<String>();
			for(String c : getPermissions(group)) {
				// Removes every entry equal ignoring case, so repeated copies go together.
				if(!c.equalsIgnoreCase(perm)) {
					perms.add(c);
				}
			}
			cfg.set("Permissions.Groups." + group + ".Permissions", perms);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the order which a group has if it is displyed in the tab list
	 * @param group The group
	 * @param taborder The taborder
	 */
	public static void setTabOrder(String group , int taborder) {
		try {
			group = group.toLowerCase();
			cfg.set("Permissions.Groups." + group + ".TabOrder", taborder);
			cfg.save(file);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the order in the TabList which a group has
	 * @param group The group
	 * @return int
	 */
	public static int getTabOrder(String group) {
		// A group with no TabOrder reads as 0.
		return cfg.getInt("Permissions.Groups." + group.toLowerCase() + ".TabOrder");
	}

	/**
	 * Saves the default group
	 */
	public static void saveDefaults() {
		// Each setter below writes the file separately.
		try {
			createGroup("default");
			setPrefix("default","&7[&aDefault&7]");
			setSuffix("default", "&7:");
			setTabOrder("default", 999999999);
			addPermission("default" , "essentials.msg");
			addPermission("default", "essentials.reply");
			addPermission("default", "essentials.chat");
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds a user to a group for a specified amount of days
	 * @param group The group
	 * @param p The player
	 * @param days The Amount Of Days
	 */
	public static void addUserTimed(String group , Player p , int days) {
		try{
			group = group.toLowerCase();	
			// The expiry has day granularity. With days=1 at 15:00, the stored date is tomorrow,
			// which parses back as midnight, so removal is due after about 9 hours.
			Calendar c = Calendar.getInstance();
			c.setTime(new Timestamp(System.currentTimeMillis()));
			c.add(Calendar.DATE, days);
			SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy");
			String date = dateformat.format(c.getTime());
			
			// Expiry entries are keyed by UUID, while group membership is stored by player name.
			cfg.set("Permissions.TimedGroups." + p.getUniqueId() + "." + group, date);
			cfg.save(file);
			addUser(group,p);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes a User from a group , mostly called after the time expired
	 * @param group The group
	 * @param p The player
	 */
	public static void removeUserTimed(String group , Player p) {
		try {
			group = group.toLowerCase();
			cfg.set("Permissions.TimedGroups." + p.getUniqueId() + "." + group, null);
			// removeUser saves the file itself; the save below writes the cleared expiry entry as
			// well.
			removeUser(group,p);
			cfg.save(file);
			p.sendMessage(Permissions_CMD.prefix + "§cDein Rang ist abgelaufen!");
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Checks if the current time is after the expiry date stored in the config and removes the player from the group if so
	 * @param p The player
	 * @param group The Groups
	 */
	public static void checkGroup(Player p , String group) {
		try {
			group = group.toLowerCase();
			if(cfg.get("Permissions.TimedGroups." + p.getUniqueId() + "." + group) != null) {
				SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy");
				Timestamp current = new Timestamp(System.currentTimeMillis());
				// Parsed as the start of the stored day in the default time zone. A value that
				// does not parse throws here, so the entry and membership are left as they are.
				Date date = dateformat.parse(cfg.getString("Permissions.TimedGroups." + p.getUniqueId() + "." + group));
				if(current.after(date)) {
					removeUserTimed(group,p);
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
}
