// Stand-in for the phone's service manager (the part of Android that runs an app's own services and
// binds other apps' services), which Robolectric leaves out: it only records started services and
// binds no service. Registered in src/test/resources/robolectric.properties. As on a phone, a start
// or a bind of a service the app declares creates its one instance on the main thread; each start
// goes to onStartCommand, a bind to onBind (onRebind after an unbind that asked for it) and then to
// the connection; the service is destroyed once it is stopped (stopService, or stopSelf with its
// latest start id, seen when the main thread next idles) and no connection is bound to it. A service
// of another app that the host put on the phone (PhoneHost.registerBilling) binds to its binder.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceManager extends ShadowContextImpl {
    private static final Map<Intent.FilterComparison, ComponentName> OTHER_APPS = new HashMap<>();
    private static final Map<ComponentName, IBinder> OTHER_APP_BINDERS = new HashMap<>();
    private static final Map<ComponentName, AppService> SERVICES = new HashMap<>();
    private static Application servicesOf;

    /** Another app's service on the phone, bound by the intent given. */
    static synchronized void putOtherAppService(Intent intent, ComponentName component, IBinder binder) {
        OTHER_APPS.put(new Intent.FilterComparison(intent), component);
        OTHER_APP_BINDERS.put(component, binder);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        AppService service = appService(intent);
        if (service == null) {
            return super.startService(intent);
        }
        int startId = service.started();
        onMain(() -> service.start(intent, startId));
        return intent.getComponent();
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        AppService service = appService(intent);
        if (service == null) {
            return super.stopService(intent);
        }
        onMain(service::stop);
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        AppService service = appService(intent);
        if (service != null) {
            onMain(() -> service.bind(intent, connection));
            return true;
        }
        ComponentName other;
        synchronized (ShadowServiceManager.class) {
            other = OTHER_APPS.get(new Intent.FilterComparison(intent));
        }
        if (other == null) {
            return super.bindService(intent, connection, flags);
        }
        onMain(() -> connection.onServiceConnected(other, OTHER_APP_BINDERS.get(other)));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        synchronized (ShadowServiceManager.class) {
            for (AppService service : SERVICES.values()) {
                if (service.connections.containsKey(connection)) {
                    onMain(() -> service.unbind(connection));
                    return;
                }
            }
        }
        super.unbindService(connection);
    }

    private static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** The app's own declared service the intent names, or null. */
    private static synchronized AppService appService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            app.getPackageManager().getServiceInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (servicesOf != app) { // a new process: no service of the last one runs
            SERVICES.clear();
            servicesOf = app;
            Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                synchronized (ShadowServiceManager.class) {
                    if (servicesOf == app) {
                        SERVICES.values().forEach(AppService::stopIfStoppedItself);
                    }
                    return servicesOf == app;
                }
            });
        }
        return SERVICES.computeIfAbsent(component, AppService::new);
    }

    /** One service of the app: its instance while it runs, its connections and start ids. */
    private static final class AppService {
        final ComponentName component;
        final Map<ServiceConnection, Intent> connections = new HashMap<>();
        ServiceController<? extends Service> controller;
        IBinder binder;
        boolean onBindCalled;
        boolean rebind;
        boolean started;
        int lastStartId;

        AppService(ComponentName component) {
            this.component = component;
        }

        /** A start was asked for: from now on the service counts as started, with this start id. */
        synchronized int started() {
            started = true;
            return ++lastStartId;
        }

        private Service create(Intent intent) {
            if (controller == null) {
                try {
                    // kept before create() runs the main looper, so a start queued there reaches this instance
                    controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class),
                            intent);
                    controller.create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return controller.get();
        }

        void start(Intent intent, int startId) {
            stopIfStoppedItself();
            synchronized (this) {
                started = true;
            }
            create(intent);
            controller.withIntent(intent).startCommand(0, startId);
            stopIfStoppedItself();
        }

        void bind(Intent intent, ServiceConnection connection) {
            Service service = create(intent);
            if (!onBindCalled) {
                if (rebind) {
                    service.onRebind(intent);
                } else {
                    binder = service.onBind(intent);
                }
                onBindCalled = true;
            }
            connections.put(connection, intent);
            connection.onServiceConnected(component, binder);
        }

        void unbind(ServiceConnection connection) {
            Intent intent = connections.remove(connection);
            if (intent == null || !connections.isEmpty() || controller == null) {
                return;
            }
            rebind = controller.get().onUnbind(intent);
            onBindCalled = false;
            destroyIfDone();
        }

        void stop() {
            synchronized (this) {
                started = false;
            }
            destroyIfDone();
        }

        /** stopSelf() or stopSelf(the latest start id) since the last look stops the service. */
        void stopIfStoppedItself() {
            if (controller == null) {
                return;
            }
            ShadowService shadow = shadowOf(controller.get());
            if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == lastStartId)) {
                ReflectionHelpers.setField(shadow, "selfStopped", false);
                stop();
            }
        }

        private void destroyIfDone() {
            synchronized (this) {
                if (started || !connections.isEmpty() || controller == null) {
                    return;
                }
            }
            controller.destroy();
            controller = null;
            binder = null;
            rebind = false;
        }
    }
}
