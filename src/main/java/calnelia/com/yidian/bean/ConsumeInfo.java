package calnelia.com.yidian.bean;

/**
 * A consumed goods item; same fields as OrderItemInfo, kept as its own type for ConsumeList.
 */
public class ConsumeInfo extends OrderItemInfo {
}
