package com.dalrodex.utils;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import norrolio.common.MoDiMapper;

/**
 * A small dependency injector. The application's mappings come from norrolio.common.MoDiMapper;
 * getInstance builds the mapped implementation through a constructor taking the application context, else its no-argument one.
 * Making the injector also hands Ln the Print that Ln.Print is mapped to.
 */
public class MoDi {
    private static Injector sInjector;

    /**
     * The application's injector: one per application, so singletons live as long as it.
     */
    public static synchronized Injector getInjector(Context context) {
        Context app = context.getApplicationContext();
        if (sInjector == null || sInjector.mContext != app) {
            AbstractMapper mapper = new MoDiMapper();
            mapper.performMappings();
            sInjector = new Injector(app, mapper);
            if (mapper.mMappings.containsKey(Ln.Print.class)) {
                Ln.setPrint(sInjector.getInstance(Ln.Print.class));
            }
        }
        return sInjector;
    }

    public static abstract class AbstractMapper {
        private final Map<Class<?>, Class<?>> mMappings = new HashMap<Class<?>, Class<?>>();
        private final Map<Class<?>, Boolean> mSingletons = new HashMap<Class<?>, Boolean>();

        protected abstract void performMappings();

        /**
         * Every getInstance of type gives a new implementation.
         */
        protected <T> void map(Class<T> type, Class<? extends T> implementation) {
            mMappings.put(type, implementation);
            mSingletons.put(type, false);
        }

        /**
         * getInstance of type gives one shared implementation.
         */
        protected <T> void mapSingleton(Class<T> type, Class<? extends T> implementation) {
            mMappings.put(type, implementation);
            mSingletons.put(type, true);
        }
    }

    public static class Injector {
        private final Context mContext;
        private final AbstractMapper mMapper;
        private final Map<Class<?>, Object> mSingletons = new HashMap<Class<?>, Object>();

        Injector(Context context, AbstractMapper mapper) {
            mContext = context;
            mMapper = mapper;
        }

        /**
         * An instance of what type is mapped to, or of type itself when it is not mapped.
         */
        public synchronized <T> T getInstance(Class<T> type) {
            Class<?> implementation = mMapper.mMappings.get(type);
            if (implementation == null) {
                implementation = type;
            }
            if (!Boolean.TRUE.equals(mMapper.mSingletons.get(type))) {
                return type.cast(create(implementation));
            }
            Object instance = mSingletons.get(type);
            if (instance == null) {
                instance = create(implementation);
                mSingletons.put(type, instance);
            }
            return type.cast(instance);
        }

        private Object create(Class<?> implementation) {
            try {
                for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
                    Class<?>[] params = constructor.getParameterTypes();
                    if (params.length == 1 && params[0].isInstance(mContext)) {
                        constructor.setAccessible(true);
                        return constructor.newInstance(mContext);
                    }
                }
                Constructor<?> constructor = implementation.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("MoDi cannot create " + implementation.getName(), e);
            }
        }
    }
}
