/*
 * Codes for how a member leaves: quitting, being kicked, or being force-kicked.
 */
package calnelia.com.yidian.bean.en;

public enum OutType {
    QUIT(0), KICK(1), FORCE_KICK(2);

    private int value;

    OutType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
