/*
 * An OptionItemData entry keyed by a string, whose description is the Currency string of its
 * nested value object. The nested Currency holds that string, a Double value and a publish-date
 * string. Because Currency is an inner, non-static class, each of its instances belongs to an
 * enclosing CurrencyItem.
 */
package com.braverel.pivot.data.model;

public class CurrencyItem extends OptionItemData {
    private String key;
    private Currency value;

    public String getKey() {
        return key;
    }

    @Override
    public String getDescription() {
        return getValue();
    }

    public String getValue() {
        return this.value.Currency;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(Currency Currency) {
        this.value = Currency;
    }

    public class Currency {
        private String Currency;

        private Double Value;

        private String PublishDate;

        public String getCurrency() {
            return Currency;
        }

        public Double getValue() { return Value; }

        public String getPublishDate() {
            return PublishDate;
        }

        public void setCurrency(String currency) {
            Currency = currency;
        }

        public void setValue(Double value) { Value = value; }

        public void setPublishDate(String publishDate) {
            PublishDate = publishDate;
        }

    }
}
