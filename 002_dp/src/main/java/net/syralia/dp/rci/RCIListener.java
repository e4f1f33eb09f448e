package net.syralia.dp.rci;

/**
 * Callback that is told when a reply arrives.
 */
public interface RCIListener {
    // Tell listener there was a reply
    public void replyReceived(RCIMessage reply);
}
