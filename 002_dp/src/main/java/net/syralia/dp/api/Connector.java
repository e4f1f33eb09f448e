/*
 * Empty marker type extended by the CFG, MP, PIOC, EDP and TS connector contracts.
 */
package net.syralia.dp.api;

public interface Connector {

}
