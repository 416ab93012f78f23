/*
 * Pairs a non-null uid string with an int productIndex. Both are set only by the constructor, and
 * afterwards they are only read through the getters.
 */
package tw.selvitro.model;

import androidx.annotation.NonNull;

public class BasicDisplayDeviceItem {
    @NonNull private String uid;
    private int productIndex;

    public BasicDisplayDeviceItem(@NonNull String uid, int productIndex) {
        this.uid = uid;
        this.productIndex = productIndex;
    }

    public int getProductIndex() {
        return productIndex;
    }

    @NonNull
    public String getUid() {
        return uid;
    }
}
