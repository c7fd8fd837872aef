// Stand-in for the aircraft SDK: a hand-held camera product; the simulation never connects one.
package dji.sdk.products;

import dji.sdk.base.BaseProduct;

public class HandHeld extends BaseProduct {
    private HandHeld() {
    }
}
