package eu.talririo.GeoFencing;

import stubs.GateStub;

/** Host for tests in other packages. */
public final class HostAccess {
    /**
     * Host is package-private, so these only forward to it.
     */
    public static GateStub gate(String... options) throws Exception {
        return Host.gate(options);
    }

    public static void importSettings(android.app.Application app, GateStub gate) throws Exception {
        Host.importSettings(app, gate);
    }
}
