/*
 * Rolls back a client transaction only while its status shows it is still in progress or marked
 * for rollback. Any failure is logged and its stack trace printed, not rethrown, so callers can
 * use it in cleanup paths without extra handling.
 */
package com.braritro.framework.util.client;

import com.braritro.framework.client.impl.ClientTransactionManager;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class TransactionHelper {
  private static final Logger LOGGER = LogUtilClient.getLogger(TransactionHelper.class);

  public static void rollback() {
    // Uses the transaction that ClientTransactionManager currently holds; if that is null, nothing
    // happens.
    rollback(ClientTransactionManager.getTransaction());
  }

  public static void rollback(UserTransaction t) {
    try {
      if (t == null) {
        return;
      }

      // Statuses not listed here, such as committed, rolled back, no transaction or unknown, fall
      // through and leave the transaction untouched.
      switch (t.getStatus()) {
      case Status.STATUS_ACTIVE:
      case Status.STATUS_PREPARED:
      case Status.STATUS_PREPARING:
      case Status.STATUS_COMMITTING:
      case Status.STATUS_MARKED_ROLLBACK:
      case Status.STATUS_ROLLING_BACK:
        t.rollback();
      }

    } catch (Exception e) {
      LogUtilClient.error(LOGGER, "Error in transaction rollback", e);
      e.printStackTrace();
    }
  }

}
