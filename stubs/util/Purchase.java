package util;

/**
 * Stand-in for the in-app billing sample's purchase: the product that was bought.
 */
public class Purchase {
    String mSku;

    /**
     * Takes only the product; the sample's parses signed purchase JSON.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
