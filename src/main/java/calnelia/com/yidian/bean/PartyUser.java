package calnelia.com.yidian.bean;

import java.io.Serializable;

public class PartyUser implements Serializable {
    private User user;
    private boolean checked;
    private int position;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Letter section of the contact list: the nick name's first letter in upper case, "#" when it
     * does not start with a Latin letter.
     */
    public String getAlpha() {
        String name = user == null ? null : user.getNickName();
        if (name != null && name.length() > 0) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
