/*
 * Builder collects the title, message and filters through chained setters, and build copies them
 * into a new SFGameContent. The built object has getters only, so its content cannot change.
 */
package com.sf.sdk.data;

/**
 * A game request (invite) to send to friends. filters is "app_users", "app_non_users" or empty
 * for everybody. Built only through Builder.
 */
public class SFGameContent {
    private String title;
    private String message;
    private String filters;

    /**
     * Copies the values at build time, so changing the Builder afterwards leaves objects already
     * built as they are, and one Builder can build several.
     */
    private SFGameContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.filters = builder.filters;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getFilters() {
        return filters;
    }

    public static class Builder {
        private String title;
        private String message;
        /**
         * Stays null unless setFilters is called.
         */
        private String filters;

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(String filters) {
            this.filters = filters;
            return this;
        }

        public SFGameContent build() {
            return new SFGameContent(this);
        }
    }
}
