/*
 * Static helpers that each wrap a single Android platform constructor or method call, keeping no
 * state between calls.
 */
package androidx.work;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public final class Constraints$Builder$$ExternalSyntheticApiModelOutline0 {

    /**
     * Builds a content-URI trigger for a JobInfo, passing the flag through unchanged.
     */
    public static JobInfo.TriggerContentUri m(Uri uri, int flag) {
        return new JobInfo.TriggerContentUri(uri, flag);
    }

    public static TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static WebMessage m(String message, WebMessagePort[] ports) {
        return new WebMessage(message, ports);
    }

    /**
     * Creates a class loader over the dex bytes held in the buffer, with parent as its parent
     * loader.
     */
    public static InMemoryDexClassLoader m(ByteBuffer buffer,
            ClassLoader parent) {
        return new InMemoryDexClassLoader(buffer, parent);
    }

    public static void m_2() {
    }

    /**
     * Uses the three-argument startForeground, so the foreground service type reaches the platform
     * along with the notification.
     */
    public static void m(SystemForegroundService service,
            int notificationId,
            Notification notification, int foregroundServiceType) {
        service.startForeground(notificationId, notification, foregroundServiceType);
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
