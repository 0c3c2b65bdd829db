/*
 * Two no-argument callbacks: one wires up listeners, one loads data.
 */
package calnelia.com.yidian.listener;

public interface DualActionListener {
    void initListeners();
    void loadData();
}
