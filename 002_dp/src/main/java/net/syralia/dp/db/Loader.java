package net.syralia.dp.db;

/**
 * Loader opens and closes a ConfigDB so the database layer is set up in advance.
 */
public class Loader {

	protected ConfigDB theDB = null;

  /**
   * Constructing this object opens and immediately closes a ConfigDB, so theDB keeps only a closed
   * instance.
   */
  public Loader() {
  	theDB = new ConfigDB();
  	theDB.close();
  }


}
