/*
 * Turns exceptions raised in EJB code into FrameworkException. processException logs any exception
 * that is not already a FrameworkException against a logger named after the source object's class,
 * optionally marks the transaction for rollback, and then always throws: it wraps other exceptions
 * and rethrows framework ones unchanged. Rollback tries the EJBContext first and falls back to its
 * UserTransaction when the context throws IllegalStateException. logException unwraps up to three
 * layers of wrapper so that the most specific cause is logged.
 */
package com.braritro.framework.exception;

import com.braritro.framework.client.exception.FrameworkException;
import com.braritro.framework.logger.session.LogUtil;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionRolledbackException;

import org.apache.log4j.Logger;

public class BrariTroExceptionUtil {
    public final static boolean ROLLBACK_TRANSACTION = true;
    public final static boolean KEEP_TRANSACTION = false;

    /**
     * Calls setRollbackOnly only when the flag is not yet set. The EJBContext rollback methods
     * throw IllegalStateException for beans with bean-managed transactions, which sends control to
     * the UserTransaction branch.
     */
    protected static void rollbackTransaction(EJBContext ctx) {
        try {
            if(ctx != null && !ctx.getRollbackOnly()) {
                ctx.setRollbackOnly();
            }
        } catch(IllegalStateException ise) {
            try {
                // Marks rollback only on an active user transaction. A null context, no user
                // transaction or any other status leaves nothing to do.
                if(ctx != null && ctx.getUserTransaction() != null &&
                   ctx.getUserTransaction().getStatus() == Status.STATUS_ACTIVE) {
                    ctx.getUserTransaction().setRollbackOnly();
                }
            } catch(SystemException se) {
                se.printStackTrace();
            }
        }
    }

    /**
     * Never returns normally, because every path ends in a throw, so callers can use it as the
     * last statement of a catch block.
     */
    public static void processException(EJBContext ctx, Exception e, Object source,
                                        boolean rollbackTransaction) throws FrameworkException {
        if (!(e instanceof FrameworkException)) {
            logException(e, source);
        }
        if (rollbackTransaction) {
            BrariTroExceptionUtil.rollbackTransaction(ctx);
        }
        if (!(e instanceof FrameworkException)) {
            throw new FrameworkException(e);
        }
        throw (FrameworkException)e;
    }

    public static void processFrameworkException(EJBContext ctx, Exception e,
                                                 Object source) throws FrameworkException {
        processException(ctx, e, source, ROLLBACK_TRANSACTION);
    }

    /**
     * A null source makes source.getClass() throw. The catch prints any Exception raised while
     * logging instead of letting it escape.
     */
    public static void logException(Exception e, Object source) {
        try {
            Throwable t = e;
            // Unwrapping order is a RuntimeException's cause, then an EJBException's
            // causedByException, then a TransactionRolledbackException's detail. For example, a
            // RuntimeException wrapping an EJBException that wraps a SQLException logs the
            // SQLException.
            if(t instanceof RuntimeException && t.getCause() != null) {
                t = t.getCause();
            }
            if(t instanceof EJBException && ((EJBException)t).getCausedByException() != null) {
                t = ((EJBException)t).getCausedByException();
            }
            if(t instanceof TransactionRolledbackException && ((TransactionRolledbackException)t).detail != null) {
                t = ((TransactionRolledbackException)t).detail;
            }
            String errorMessage = t.getLocalizedMessage();
            // Uses the class name when the message is null, so the log line always has text.
            errorMessage = (errorMessage == null)? t.getClass().getName(): errorMessage;
            LogUtil.error(Logger.getLogger(source.getClass().getName()),
                errorMessage, t);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }
}
