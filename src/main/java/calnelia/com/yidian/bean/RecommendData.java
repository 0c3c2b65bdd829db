package calnelia.com.yidian.bean;

/**
 * A goods item of a recommend being published; same fields as OrderItemInfo.
 */
public class RecommendData extends OrderItemInfo {
}
