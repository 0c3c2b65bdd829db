/*
 * Declares no methods, so it serves only as a marker type.
 */
package calnelia.com.yidian.listener;

public interface EmptyMarkerListener {

}
