/*
 * Returns the part after the last '.' (the whole name if there is none); empty input gives "".
 */
package calnelia.com.yidian.util;

public class ClassNameUtils {
    public static String getSimpleName(String fullName) {
        if(StringUtils.isEmpty(fullName)) {
            return "";
        } else {
            return fullName.substring(fullName.lastIndexOf('.') + 1);
        }
    }
}
