package norrolio.common.logger;

import java.io.File;

/**
 * Uploads a log file to the log server, blocking until it is done.
 */
public interface ISyncLogUploader {

    /**
     * @return true once the server has accepted the file
     */
    boolean upload(File logFile);
}
