/*
 * Two read-only double totals; absent values read 0.0, and doubles cannot hold most decimal
 * amounts exactly.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class TotalMoneyInfo implements Serializable {
    private double totalIncome;
    private double expensesl;

    public double getTotalIncome() {
        return totalIncome;
    }

    public double getExpensesl() {
        return expensesl;
    }
}
