/*
 * Detects the Chunky mod at runtime and reports whether it has generation tasks in progress. Every
 * failure, including a missing mod or errors from Chunky itself, maps to false or zero, so callers
 * behave as if Chunky were idle.
 */
package com.zenlafen.integration;

import org.popcraft.chunky.Chunky;
import org.popcraft.chunky.ChunkyProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChunkyIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChunkyIntegration.class);
    /**
     * Null means detection has not run yet; the first isAvailable call stores the result and logs
     * it once.
     */
    private static Boolean chunkyAvailable = null;

    /**
     * Checks if the Chunky mod is present and accessible on the runtime classpath.
     */
    public static boolean isAvailable() {
        if (chunkyAvailable == null) {
            try {
                // Loading the class by name makes a missing mod surface as a caught throwable here
                // instead of a linkage failure elsewhere.
                Class.forName("org.popcraft.chunky.ChunkyProvider");
                chunkyAvailable = true;
                LOGGER.info("Chunky mod detected and integrated successfully!");
            } catch (Throwable t) {
                chunkyAvailable = false;
                LOGGER.info("Chunky mod not detected; bridge will run in standalone mode.");
            }
        }
        return chunkyAvailable;
    }

    /**
     * Checks if Chunky is currently generating any chunks.
     */
    public static boolean isChunkyGenerating() {
        // Checking availability first keeps the Chunky types below from being touched when the mod
        // is absent.
        if (!isAvailable()) return false;

        try {
            Chunky chunky = ChunkyProvider.get();
            if (chunky == null || chunky.getGenerationTasks() == null) {
                return false;
            }
            return !chunky.getGenerationTasks().isEmpty();
        } catch (Throwable t) {
            LOGGER.debug("Error checking Chunky tasks: {}", t.getMessage());
            return false;
        }
    }

    /**
     * Gets the number of active Chunky tasks.
     */
    public static int getActiveChunkyTaskCount() {
        // Returns 0 both when Chunky is absent and when it is idle, so the two cases are
        // indistinguishable to callers.
        if (!isAvailable()) return 0;
        try {
            Chunky chunky = ChunkyProvider.get();
            if (chunky == null || chunky.getGenerationTasks() == null) return 0;
            return chunky.getGenerationTasks().size();
        } catch (Throwable t) {
            return 0;
        }
    }
}
