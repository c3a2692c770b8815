// Stand-in for the support library's NotificationCompat.Builder; hands on to Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class t {
    private final Notification.Builder builder;

    public t(Context context) {
        builder = new Notification.Builder(context);
    }

    public t a(CharSequence title) { builder.setContentTitle(title); return this; }

    public t b(CharSequence text) { builder.setContentText(text); return this; }

    public t c(CharSequence ticker) { builder.setTicker(ticker); return this; }

    public t a(int icon) { builder.setSmallIcon(icon); return this; }

    public t a(PendingIntent intent) { builder.setContentIntent(intent); return this; }

    public t a(boolean ongoing) { builder.setOngoing(ongoing); return this; }

    public t b(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

    public Notification a() { return builder.build(); }
}
