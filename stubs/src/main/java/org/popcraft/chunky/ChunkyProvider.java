// Stand-in for Chunky's ChunkyProvider: the loaded Chunky.
package org.popcraft.chunky;

public class ChunkyProvider {
    private static final Chunky CHUNKY = new Chunky();

    public static Chunky get() {
        return CHUNKY;
    }
}
