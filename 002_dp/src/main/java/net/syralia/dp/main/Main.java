package net.syralia.dp.main;

/**
 * <code>Main</code> contains the <code>main()</code> method for Server.
 * The purpose of Main is to call startup on the <code>ServerStarter</code> instance.
 * @see ServerStarter
 */
public class Main {
    /**
     * The loader entry point.
     */
    public static void main(String args[]) {
        // Startup runs on the calling thread. The server loop runs on its own thread started
        // inside startup.
        ServerStarter.getInstance().startup();
    }
}
