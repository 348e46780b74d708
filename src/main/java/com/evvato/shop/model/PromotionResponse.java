/*
 * Maps one promotion entry from the with-promotions endpoint: its name, its end time and the
 * products it covers. Gson fills the private fields by reflection. The fields have snake_case
 * names and no SerializedName, so they match JSON keys such as end_time and promotion_products
 * directly. The getters and setters expose the same values under camelCase names.
 */
package com.evvato.shop.model;

import java.util.List;

public class PromotionResponse {
    private String name;
    /**
     * Kept as raw text; no date parsing happens here.
     */
    private String end_time;
    private List<PromotionProduct> promotion_products;


    public String getName() {
        return name;
    }

    public String getEndTime() {
        return end_time;
    }

    public List<PromotionProduct> getPromotionProducts() {
        return promotion_products;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setEndTime(String end_time) {
        this.end_time = end_time;
    }

    public void setPromotionProducts(List<PromotionProduct> promotion_products) {
        this.promotion_products = promotion_products;
    }


    /**
     * One product inside a promotion, carrying its own id and details together with the id and
     * label of the promotion it belongs to.
     */
    public static class PromotionProduct {
        private int promotion_id;
        private String promotion;
        private int id;
        private String image;
        private String name;
        /**
         * The regular price is a String while discounted_price is a double, so comparing the two
         * needs the string parsed first. When the JSON lacks discounted_price, that field stays
         * 0.0.
         */
        private String price;
        private String description;
        private double discounted_price;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public double getDiscountedPrice() {
            return discounted_price;
        }


        public String getPromotion() {
            return promotion;
        }

        public int getPromotionId(){
            return promotion_id;
        }

        public String getDescription(){ return description; }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setDiscountedPrice(double discounted_price) {
            this.discounted_price = discounted_price;
        }


        public void setPromotion(String promotion) {
            this.promotion = promotion;
        }

        public void setPromotionId(int promotion_id) {
            this.promotion_id = promotion_id;
        }

        public void setDescription(String description){
            this.description = description;
        }


    }


}
