/*
 * Generic holder that pairs a productInfo value of any type T with an int productIndex. The value
 * may be null, so callers of getProductInfo must handle null.
 */
package tw.selvitro.model;

import androidx.annotation.Nullable;

public class DeviceProductInfo<T> {
    private @Nullable T productInfo;
    private int productIndex;

    public DeviceProductInfo(@Nullable T productInfo, int productIndex) {
        this.productInfo = productInfo;
        this.productIndex = productIndex;
    }

    public int getProductIndex() {
        return productIndex;
    }

    public @Nullable T getProductInfo() {
        return productInfo;
    }
}
