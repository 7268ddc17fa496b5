package org.fenrorex.sat7arabic;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the stand-in server of stubs/server for the tests: once for all of them, again with a test's own data
 * folder, or not at all. The state lives in system properties and processes, not in statics, since each
 * Robolectric sandbox loads this class anew.
 */
final class TestServer
{
	static final String DATA = "stubs/data";
	private static final String RUNNING = "standin.data";

	static synchronized void start(String dataDir) throws Exception
	{
		if (dataDir.equals(System.getProperty(RUNNING)))
			return;
		stop();
		if (System.getProperty("standin.hook") == null)
		{
			System.setProperty("standin.hook", "set");
			Runtime.getRuntime().addShutdownHook(new Thread(TestServer::stop));
		}
		Process server = new ProcessBuilder("java", "stubs/server/StandInServer.java", dataDir).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		StringBuilder said = new StringBuilder();
		for (String line = out.readLine(); !"ready".equals(line); line = out.readLine())
		{
			if (line == null)
				throw new IllegalStateException("stand-in server did not start: " + said);
			said.append(line).append('\n');
		}
		System.setProperty(RUNNING, dataDir);
	}

	static synchronized void stop()
	{
		ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").contains("StandInServer.java"))
				.forEach(p -> {
					p.destroy();
					p.onExit().join();
				});
		System.clearProperty(RUNNING);
	}
}
