package net.syralia.rm.handlers;

import net.syralia.appproto.RemoteApplicationProtocol;

/**
 * Registrar for Relationship Manager handlers with protocol listener.
 */
public class HandlerRegistrar {

    /**
     * Begin procedure for registration protocol. Configures handlers for
     * incoming requests.
     */
    public static void register() {
        RemoteApplicationProtocol rm = getRM();

        rm.register(new GetDeviceInfo());
        rm.register(new RegisterDevice());
        rm.register(new RemoveAccount());
        rm.register(new UpdateAccount());
        rm.register(new ProvisionDevice());
        rm.register(new AddAccount());
        rm.register(new UnregisterDevice());
        rm.register(new RegisterMultiple());
        rm.register(new DeleteMultiple());
        rm.register(new RunInstallerHook());
    }

    private static RemoteApplicationProtocol getRM() {
        return RemoteApplicationProtocol.getInstance();
    }

}
