/*
 * SQLException subtype whose only constructor sets a fixed transaction-commit error message.
 */
package net.syralia.dp.persistent;

import java.sql.SQLException;

public class PersistencyManagerCommitException extends SQLException {
  public PersistencyManagerCommitException(){
    super("Error while committing transaction");
  }
}
