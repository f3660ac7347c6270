package spl.bean;

import java.util.ArrayList;

/**
 * A named product: the snapshot of the feature tree that was saved under that name.
 */
public class ProductMap {

    private final String productName;
    private final ArrayList<Feature> features;

    public ProductMap(String productName, ArrayList<Feature> features) {
        this.productName = productName;
        // The list is held as given, not copied, so later changes to that list show up here.
        this.features = features;
    }

    public String getProductName() {
        return productName;
    }

    public ArrayList<Feature> getFeatures() {
        return features;
    }
}
