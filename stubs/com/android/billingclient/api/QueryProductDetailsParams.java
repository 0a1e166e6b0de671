/* Stand-in for Google Play Billing's QueryProductDetailsParams and its Product (a() = newBuilder(),
 * Builder.a() = build(); Product.Builder b() = setProductId, c() = setProductType). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> productList = new ArrayList<>();

        public Builder setProductList(List<Product> productList) {
            this.productList = new ArrayList<>(productList);
            return this;
        }

        /**
         * Unlike the library, this does not check for an empty list or for mixed product types.
         */
        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Unlike the library, this does not check that an id and a type were set.
             */
            public Product a() {
                return new Product(productId, productType);
            }
        }
    }
}
