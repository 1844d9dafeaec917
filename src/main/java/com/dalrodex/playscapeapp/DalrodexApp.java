/*
 * Routes Application.onCreate through AppAspect's around advice. Each call builds a join point
 * from the static part made at class initialization and wraps it with the app in a closure for
 * adviceOnCreate. The framework onCreate runs only if the advice proceeds.
 */
package com.dalrodex.playscapeapp;

import android.app.Application;

import com.dalrodex.lifecycle.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DalrodexApp extends Application {
    private static JoinPoint.StaticPart sOnCreateStaticPart = null;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("DalrodexApp.java", DalrodexApp.class);
        sOnCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.dalrodex.playscapeapp.DalrodexApp", "", "", "", "void"),
                17);
    }

    static final void onCreateAroundBody(DalrodexApp app, JoinPoint point) {
        app.superOnCreate();
    }

    // onCreate is routed through the AppAspect around-advice
    @Override
    public void onCreate() {
        try {
            JoinPoint point = Factory.makeJP(sOnCreateStaticPart, this, this);
            AppAspect aspect = AppAspect.aspectOf();
            Object[] args = {this, point};
            aspect.adviceOnCreate(new DalrodexApp$OnCreateClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * This is needed because the static onCreateAroundBody cannot call super.onCreate itself.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
