package belvaNia;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric with the server replacement outside the sandbox (real clock and threads, one per
 * JVM), and the app's address settings pointed at it before any app class loads.
 */
public class RiderRunner extends RobolectricTestRunner {
	private static StubServer server;

	public RiderRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// The start points the app at a server replacement of its own (belvania.port given).
		if (server == null && System.getProperty("belvania.port") == null) {
			server = fresh(0, 0);
			String web = "http://127.0.0.1:" + server.getHttpPort();
			System.setProperty("belvania.server", "127.0.0.1");
			System.setProperty("belvania.port", String.valueOf(server.getTcpPort()));
			System.setProperty("belvania.web", web);
			System.setProperty("belvania.kakao", web);
			System.setProperty("belvania.google", web);
		}
	}

	private static StubServer fresh(int tcp, int http) {
		try {
			StubServer s = new StubServer(Paths.get("stubs/server/data"));
			s.start("127.0.0.1", tcp, http);
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The server as its data file has it, on the same ports. */
	public static synchronized StubServer restart() {
		if (server == null) return null;
		int tcp = server.getTcpPort(), http = server.getHttpPort();
		server.stop();
		for (int i = 0; ; i++) {
			try {
				server = fresh(tcp, http);
				return server;
			} catch (IllegalStateException e) {
				if (i == 50) throw e;
				try { Thread.sleep(100); } catch (InterruptedException x) { throw e; } // the old sockets still closing
			}
		}
	}

	public static StubServer server() {
		return server;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquireClass(RiderRunner.class.getName()).build();
	}
}
