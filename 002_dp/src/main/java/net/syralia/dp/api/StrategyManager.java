/*
 * Queues Strategy objects, at the end or at a sequence number, and can abort them.
 */
package net.syralia.dp.api;

public interface StrategyManager {
    
    void append(Strategy strategy);
    
    void append(int sequence, Strategy strategy);
    
    void abort();

}
