package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import network.ApiClient;
import stubserver.StubServer;

/** The stand-in web services on 127.0.0.1 for the update, download and account tests. */
public final class Servers {

	/**
	 * Starts the stand-in over a new data folder on its ports (waiting while another run holds
	 * them); the app's one server setting points at its https port (surefire's argLine).
	 */
	public static StubServer start() throws Exception {
		ApiClient.instance = null;
		for (int i = 0; i < 120 && !(free(8765) && free(8766)); i++) {
			Thread.sleep(1000);
		}
		return new StubServer(Files.createTempDirectory("ws").toFile()).start();
	}

	static boolean free(int port) {
		try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes a file of the server's data folder. */
	public static File data(StubServer server, String name, String content) throws Exception {
		File f = new File(server.data, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Runs the next service the app asked to start, as the system would, until it stops itself. */
	public static <S extends Service> S runStartedService(Class<S> type) throws Exception {
		return runStartedService(type, null);
	}

	/** The same, until it stops itself or the app stops it (a receiver of its last broadcast). */
	public static <S extends Service> S runStartedService(Class<S> type, BooleanSupplier stoppedByApp) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ServiceController<S> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf() || stoppedByApp != null && stoppedByApp.getAsBoolean());
		service.destroy();
		waitFor(() -> true);
		return service.get();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("    " + el); }
		fail("timed out");
	}
}
