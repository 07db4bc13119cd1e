// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit;

public final class ChatColor {

    private ChatColor() {
    }

    /** The alt char before a colour or format code becomes the section sign. Null text is an error. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
            }
        }
        return new String(chars);
    }
}
