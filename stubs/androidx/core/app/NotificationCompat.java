/* Stand-in for androidx.core's NotificationCompat (Builder and the big-text / big-picture styles):
 * hands on to android.app.Notification.Builder. The one-letter names are the ones the callers use;
 * their meaning is taken from the calls (MainActivity.sendNotification, FirebaseHelper). */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setContentTitle */
        public Builder q(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public Builder p(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setAutoCancel */
        public Builder l(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setSmallIcon */
        public Builder A(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentIntent */
        public Builder o(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setColor */
        public Builder n(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** setLocalOnly */
        public Builder w(boolean localOnly) {
            builder.setLocalOnly(localOnly);
            return this;
        }

        /** setTicker */
        public Builder D(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** setNumber */
        public Builder y(int number) {
            builder.setNumber(number);
            return this;
        }

        /** setVisibility */
        public Builder F(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        /** setPriority */
        public Builder x(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setShowWhen */
        public Builder z(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** setWhen */
        public Builder G(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setDefaults */
        public Builder r(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style == null ? null : style.style);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** build */
        public Notification b() {
            return builder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style style;

        Style(Notification.Style style) {
            this.style = style;
        }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() {
            super(new Notification.BigTextStyle());
        }

        /** bigText */
        public BigTextStyle q(CharSequence text) {
            ((Notification.BigTextStyle) style).bigText(text);
            return this;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        /** bigPicture */
        public BigPictureStyle r(Bitmap picture) {
            ((Notification.BigPictureStyle) style).bigPicture(picture);
            return this;
        }

        /** bigLargeIcon; null hides the large icon while the picture is expanded */
        public BigPictureStyle q(Bitmap icon) {
            ((Notification.BigPictureStyle) style).bigLargeIcon(icon == null ? null : Icon.createWithBitmap(icon));
            return this;
        }
    }
}
