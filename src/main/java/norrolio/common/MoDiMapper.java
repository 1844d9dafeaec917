/*
 * Registers MoDi mappings. Ln.Print resolves to PersistentPrint, and LoggedExceptionHandler is
 * mapped with mapSingleton to LoggedExceptionHandlerImpl, which Initializer then requests from the
 * injector.
 */
package norrolio.common;

import com.dalrodex.utils.Ln;
import com.dalrodex.utils.MoDi;

import norrolio.common.logger.PersistentPrint;
import norrolio.common.logger.faults.LoggedExceptionHandler;
import norrolio.common.logger.faults.LoggedExceptionHandlerImpl;

public class MoDiMapper extends MoDi.AbstractMapper {

	@Override
	protected void performMappings() {

		map(Ln.Print.class, PersistentPrint.class);
		mapSingleton(LoggedExceptionHandler.class, LoggedExceptionHandlerImpl.class);
	}
}
