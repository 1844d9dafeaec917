package com.dalrodex.playscapeapp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DalrodexApp$OnCreateClosure extends AroundClosure {
    public DalrodexApp$OnCreateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        Object localDalrodexApp = state[0];
        Object localJoinPoint = state[1];
        DalrodexApp.onCreateAroundBody((DalrodexApp) localDalrodexApp, (JoinPoint) localJoinPoint);
        return null;
    }
}
