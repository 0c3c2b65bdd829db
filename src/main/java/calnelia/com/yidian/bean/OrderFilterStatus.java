/*
 * A named filter option with a checked flag; the constructor fixes the name for good, while
 * setIsChecked may flip the flag afterwards.
 */
package calnelia.com.yidian.bean;

public class OrderFilterStatus {
    private String name;
    private boolean checked;

    public OrderFilterStatus(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}
