package com.ms.engage;

import java.nio.file.Paths;

import stubserver.StubServer;

/** Starts the server stand-in once per test JVM and points the JVM's names and trust at it. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            // On 443 the app's server_url needs no port, as a typed domain has none; a free port otherwise.
            try {
                server = StubServer.start(443, StubServer.defaultSeed(), StubServer.DEFAULT_SUFFIX);
            } catch (java.io.IOException e) {
                server = StubServer.start();
            }
            server.writeHostsFile(Paths.get(System.getProperty("jdk.net.hosts.file")));
            server.installTrust();
        }
        return server;
    }
}
