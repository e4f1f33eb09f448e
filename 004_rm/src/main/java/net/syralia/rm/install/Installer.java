/*
 * Contract for a setup step run through a single install call.
 */
package net.syralia.rm.install;

public interface Installer
{
  void install();
}
