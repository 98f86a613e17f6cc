/*
 * Builds the list of chunk positions to scan by reading only the 4096-byte location table at the
 * start of each region file in a dimension's region folder, without loading any chunk data. A
 * position is kept when its table entry has a nonzero sector offset, it lies within the optional
 * radius of the center chunk, and, if requested, the tile cache does not already hold it. An error
 * on one file skips that file, while an error listing the folder ends the scan and returns
 * whatever was collected so far.
 */
package com.zenlafen.task;

import com.zenlafen.service.TileConverter;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionScanner {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegionScanner.class);
    /**
     * Matches region file names such as r.-1.2.mca, capturing the region X and Z coordinates as
     * signed integers.
     */
    private static final Pattern REGION_FILE_PATTERN = Pattern.compile("^r\\.(-?\\d+)\\.(-?\\d+)\\.mca$");

    public static List<ChunkPos> scanRegionDir(Path regionDir, ResourceLocation targetDim, ChunkPos centerChunk, int radiusBlocks, boolean skipAlreadyCached) {
        List<ChunkPos> results = new ArrayList<>();
        if (regionDir == null || !Files.isDirectory(regionDir)) {
            return results;
        }

        // The block radius is rounded up to whole chunks: 100 blocks gives (100+15)/16 = 7 chunks
        // and a squared limit of 49, while zero or a negative radius turns off distance filtering.
        int radiusChunks = radiusBlocks > 0 ? (radiusBlocks + 15) / 16 : -1;
        long radiusChunksSq = radiusChunks > 0 ? (long) radiusChunks * radiusChunks : -1;

        // A null center means the radius is measured from chunk 0,0.
        int cx = centerChunk != null ? centerChunk.x : 0;
        int cz = centerChunk != null ? centerChunk.z : 0;

        try (Stream<Path> files = Files.list(regionDir)) {
            List<Path> regionFiles = files
                    .filter(Files::isRegularFile)
                    .filter(p -> REGION_FILE_PATTERN.matcher(p.getFileName().toString()).matches())
                    .toList();

            // Read header of each MCA region file to parse locations table offset matrix
            byte[] headerBuf = new byte[4096];
            for (Path regionPath : regionFiles) {
                Matcher m = REGION_FILE_PATTERN.matcher(regionPath.getFileName().toString());
                if (!m.matches()) continue;

                int regionX = Integer.parseInt(m.group(1));
                int regionZ = Integer.parseInt(m.group(2));

                // Quick region circular intersection filter to skip far away files
                if (radiusChunksSq > 0) {
                    int minX = regionX * 32;
                    int maxX = regionX * 32 + 31;
                    int minZ = regionZ * 32;
                    int maxZ = regionZ * 32 + 31;

                    // Clamping the center into the region's 32x32 chunk box gives that region's
                    // nearest chunk; for example, region 1,0 spans chunk X 32..63, so with center
                    // 0,0 and radius 7 the nearest point is 32,0 at squared distance 1024 > 49,
                    // and the file is skipped without being opened.
                    int nearestX = Math.max(minX, Math.min(cx, maxX));
                    int nearestZ = Math.max(minZ, Math.min(cz, maxZ));

                    long distSq = (long) (nearestX - cx) * (nearestX - cx) + (long) (nearestZ - cz) * (nearestZ - cz);
                    if (distSq > radiusChunksSq) continue;
                }

                // Open file to read header locations
                try (InputStream is = Files.newInputStream(regionPath)) {
                    int read = is.readNBytes(headerBuf, 0, 4096);
                    // A file shorter than the header cannot hold a full location table, so it is
                    // skipped; the shared buffer is refilled for each file.
                    if (read < 4096) continue; // malformed/corrupt file

                    for (int i = 0; i < 1024; i++) {
                        int offset = i * 4;
                        // Bits: 3 bytes offset sector, 1 byte sector count
                        int sectOffset = ((headerBuf[offset] & 0xFF) << 16) |
                                         ((headerBuf[offset + 1] & 0xFF) << 8) |
                                         (headerBuf[offset + 2] & 0xFF);

                        if (sectOffset != 0) {
                            // Entries run X-fastest in rows of 32, so index 33 maps to local chunk
                            // 1,1 and index 1023 to 31,31.
                            int rx = i & 31;
                            int rz = i >> 5;
                            int absX = regionX * 32 + rx;
                            int absZ = regionZ * 32 + rz;

                            if (radiusChunksSq > 0) {
                                long dSq = (long) (absX - cx) * (absX - cx) + (long) (absZ - cz) * (absZ - cz);
                                // The per-chunk check is still needed because a region that
                                // touches the circle can contain chunks outside it.
                                if (dSq > radiusChunksSq) continue;
                            }

                            if (!skipAlreadyCached || !TileConverter.isTileCached(targetDim, absX, absZ)) {
                                results.add(new ChunkPos(absX, absZ));
                            }
                        }
                    }
                } catch (Throwable t) {
                    LOGGER.warn("Failed to read header of region file {}: {}", regionPath.getFileName(), t.getMessage());
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Failed to list region directory {}: {}", regionDir, t.getMessage());
        }

        return results;
    }
}
