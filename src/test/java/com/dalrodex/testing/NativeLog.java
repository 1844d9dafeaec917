package com.dalrodex.testing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Reads the calls the native stand-ins (stubs/native) recorded: one line per call in the file
 * named by the environment variable DALRODEX_NATIVE_LOG (set by surefire).
 */
public final class NativeLog {

    private NativeLog() {
    }

    private static Path file() {
        String name = System.getenv("DALRODEX_NATIVE_LOG");
        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("DALRODEX_NATIVE_LOG is not set: the native calls go to stderr");
        }
        return Paths.get(name);
    }

    /** Forgets every call recorded so far. */
    public static void clear() {
        try {
            Files.write(file(), new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recorded calls, oldest first. */
    public static List<String> lines() {
        Path file = file();
        if (!Files.exists(file)) {
            return Collections.emptyList();
        }
        try {
            return Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean contains(String exactLine) {
        return lines().contains(exactLine);
    }
}
