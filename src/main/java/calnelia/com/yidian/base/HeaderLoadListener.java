package calnelia.com.yidian.base;

import com.facebook.drawee.controller.BaseControllerListener;

/**
 * Listener for the load of a head image (UserItem); AppContext.createHeaderListener overrides it.
 */
public class HeaderLoadListener extends BaseControllerListener<Object> {
}
