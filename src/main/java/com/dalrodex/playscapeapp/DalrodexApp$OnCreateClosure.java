/*
 * Closure handed to AppAspect's around advice; run resumes DalrodexApp's onCreate body with the
 * app and join point held in state[0] and state[1].
 */
package com.dalrodex.playscapeapp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DalrodexApp$OnCreateClosure extends AroundClosure {
    public DalrodexApp$OnCreateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        DalrodexApp.onCreateAroundBody((DalrodexApp) state[0], (JoinPoint) state[1]);
        return null;
    }
}
