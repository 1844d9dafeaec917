package norrolio.common.logger.faults;

/**
 * The default uncaught exception handler that logs the exception to the remote log first.
 */
public interface LoggedExceptionHandler extends Thread.UncaughtExceptionHandler {
}
