/* Stand-in for the Facebook SDK's GameRequestContent: the content of a game request (invite). */
package com.facebook.share.model;

public final class GameRequestContent {
    public enum ActionType {
        INVITE
    }

    public enum Filters {
        APP_USERS, APP_NON_USERS, EVERYBODY
    }

    private final String title;
    private final String message;
    private final ActionType actionType;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        actionType = builder.actionType;
        filters = builder.filters;
    }

    /**
     * Only the title has a getter in this stub; message, action type and filters are stored but
     * cannot be read back, unlike the SDK's class, which exposes each.
     */
    public String getTitle() {
        return title;
    }

    public static final class Builder {
        private String title;
        private String message;
        private ActionType actionType;
        private Filters filters;

        /** Sets the title. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Sets the message. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
