package com.garvirio.corelib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.MPLusServices.ServicePriority;
import com.garvirio.corelib.model.GarvirioPlusModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.push.CorePushHandler;
import app.update2.UpdateCheckHandler;
import app.welcome.WelcomeWsHandler;
import stubserver.StubServer;

/** The stand-in push/device server on 127.0.0.1 for the push tests, and the app's SDK model. */
public final class PushServer {

    /** The one push URL of every test: NetworkManager keeps the first one it sees. */
    public static final String URL = "http://127.0.0.1:8765/mobplus/";

    public static StubServer start() throws Exception {
        CLMainCoreLManager.setWebServicesUrl(URL);
        return new StubServer(Files.createTempDirectory("push").toFile()).start();
    }

    /** Writes push/<name> in the server's data folder. */
    public static void data(StubServer server, String name, String content) throws Exception {
        File f = new File(server.data, "push/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** As AppData.createGarvirioPlusModel builds it. */
    public static GarvirioPlusModel model(Application app) {
        return new GarvirioPlusModel.GarvirioPlusBuilder().init("key", URL)
                .configure("3.4.6", app)
                .setServicesPriority(ServicePriority.Absolute_Priority, ServicePriority.After_CFU, ServicePriority.AP_Not_With_Blocking_CFU, ServicePriority.After_WM)
                .excludeActivities("com.emc.activity.SplashScreen")
                .addListeners(new UpdateCheckHandler(), new WelcomeWsHandler(), new CorePushHandler())
                .build();
    }

    /** Runs the main looper until the condition holds (the replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A step of a test that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Stores yesterday's 11 a.m. as the library writes its popup times, then runs the step in a
     * zone where it is 3 p.m. now.
     */
    public static void yesterdayMorningThenThisAfternoon(Consumer<String> store, Step step) throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600000, "afternoon"));
        try {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            store.accept(new SimpleDateFormat("dd/M/yyyy").format(yesterday.getTime()) + " 11:00:00");
            step.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
