package ga.eblood.bloodinemergency;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import bloodserver.BloodServer;
import ga.eblood.bloodinemergency.Authentication.HttpServerAuthenticate;

/** Starts the server stand-in on a free port for each test and points the app at it. */
public class TestServer extends ExternalResource {

    public HttpServer server;

    @Override
    protected void before() throws Exception {
        server = BloodServer.start(0);
        HttpServerAuthenticate.serverUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Runs the main looper until the background work has handed its result back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
