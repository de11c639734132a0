/*
 * Stand-in for the in-app billing helper (the store's billing service is not rebuilt here): the
 * products the user owns. No store answers, so it owns none.
 */
package irrd.walktimer.Util;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
