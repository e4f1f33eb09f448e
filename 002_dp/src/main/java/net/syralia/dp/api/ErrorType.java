package net.syralia.dp.api;

/**
 * ErrorType provides an interface that Messages can
 * use to define their error/exception conditions in 
 * a way that enforces their loggability.
 */
public interface ErrorType
    extends Loggable {

}
