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
            server = StubServer.start();
            server.writeHostsFile(Paths.get(System.getProperty("jdk.net.hosts.file")));
            server.installTrust();
        }
        return server;
    }
}
