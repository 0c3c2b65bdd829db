/*
 * Lets list wrappers of Entity subtypes expose their items through one getList method.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.List;

public interface ListEntity<T extends Entity> extends Serializable {

    List<T> getList();
}
