/*
 * Around advice guards ExchangeManager.showCatalog and the void methods of ExternalAdsMethods: the
 * target runs only after its checks pass; otherwise a RuntimeException is thrown and the target
 * never runs.
 */
package com.dalrodex.aspect;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.playscapeapp.DalrodexStartup;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class DalrodexAspect {

    private final static String DALRODEX_SDK_INIT_ERROR = "/ \n " +
            "************************************************\n\n" +
            "\t Dalrodex SDK wasn't initialized. \n" +
            " ************************************************\n\n";


    /**
     * Check if Dalrodex SDK is initialized before calling method
     */
    @Around(argNames = "pjp", value = "execution(void com.dalrodex.api.exchange.ExchangeManager.showCatalog())")
    public void adviceOnShowCatalog(ProceedingJoinPoint pjp) throws Throwable {
        // This is checked before initialization, so with the exchange excluded this message is the
        // one thrown even when the SDK is also not initialized.
        if (!DalrodexConfig.getInstance().getDalrodexExchangeEnabled()) {
            throw new RuntimeException("Dalrodex Exchange was excluded from build.");
        }

        checkDalrodexSDK();

        pjp.proceed();
    }

    /**
     * Matches only methods returning void; non-void methods in ExternalAdsMethods run unchecked.
     */
    @Around(argNames = "pjp", value = "execution(void com.dalrodex.ads.ExternalAdsMethods.*(..))")
    public void adviceOnExternalAdsMethods(ProceedingJoinPoint pjp) throws Throwable {
        checkDalrodexSDK();

        pjp.proceed();
    }

    private void checkDalrodexSDK() {
        if (!DalrodexStartup.getInstance().isDalrodexInitialized()) {
            throw new RuntimeException(DALRODEX_SDK_INIT_ERROR);
        }
    }

    // Singleton instance and accessors, as ajc generates them for the hand-woven callers.
    private static final DalrodexAspect INSTANCE = new DalrodexAspect();

    /**
     * Advice is dispatched through this one shared instance; the aspect keeps no state.
     */
    public static DalrodexAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * Lets code outside the class run the private check on a given instance.
     */
    public static void ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(DalrodexAspect aspect) {
        aspect.checkDalrodexSDK();
    }
}
