// Stand-in for Chunky (not served here): its running generation tasks by world name.
package org.popcraft.chunky;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Chunky {
    private final Map<String, Object> generationTasks = new ConcurrentHashMap<>();

    public Map<String, Object> getGenerationTasks() {
        return generationTasks;
    }
}
