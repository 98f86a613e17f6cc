/*
 * Runs four standalone checks in a fixed order from main, each printing a label, then "OK" or
 * throwing an AssertionError that stops every later check. The checks cover snapshot compression
 * and fingerprinting, chunk key equality, region header scanning and an inline square-radius
 * exclusion rule. Only the region check touches the disk: it builds a header-only region file in a
 * temporary directory and removes it afterwards.
 */
package com.zenlafen.test;

import com.zenlafen.task.RegionScanner;
import com.jmsharedmaps.server.StoredTile;
import com.jmsharedmaps.util.SnapshotCompression;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

public class TestRunner {
    public static void main(String[] args) throws Exception {
        System.out.println("Running JM Chunky Bridge Test Suite...");

        testCompression();
        testStoredTileKey();
        testRegionScanner();
        testDistanceExclusion();

        System.out.println("ALL TESTS PASSED SUCCESSFULLY!");
    }

    private static void testDistanceExclusion() {
        System.out.print("Testing Distance Exclusion Logic... ");
        int centerX = 10;
        int centerZ = 20;
        int radius = 12;

        // 1. Player inside radius -> excluded
        int pInX = 15; int pInZ = 25;
        // Distance is the larger of the two axis gaps, so the excluded area is a square: here
        // max(5, 5) = 5, within radius 12.
        boolean isExcl1 = Math.max(Math.abs(pInX - centerX), Math.abs(pInZ - centerZ)) <= radius;
        if (!isExcl1) {
            throw new AssertionError("Player at (15, 25) should be excluded");
        }

        // 2. Player outside radius -> not excluded
        int pOutX = 30; int pOutZ = 20;
        // Gaps are 20 and 0, so max is 20, beyond radius 12.
        boolean isExcl2 = Math.max(Math.abs(pOutX - centerX), Math.abs(pOutZ - centerZ)) <= radius;
        if (isExcl2) {
            throw new AssertionError("Player at (30, 20) should not be excluded");
        }
        System.out.println("OK");
    }

    private static void testCompression() {
        System.out.print("Testing SnapshotCompression... ");
        byte[] input = "Test JourneyMap chunk terrain data 1234567890".getBytes();
        byte[] compressed = SnapshotCompression.compress(input);
        if (compressed == null || compressed.length == 0) {
            throw new AssertionError("Compressed data is empty");
        }

        // Round-trip checks only that the output length matches the input length.
        byte[] decompressed = SnapshotCompression.decompress(compressed);
        if (decompressed == null || decompressed.length != input.length) {
            throw new AssertionError("Decompressed length mismatch");
        }

        // Fingerprint sanity tests
        int fp1 = SnapshotCompression.fingerprint(compressed);
        // Fingerprinting the same bytes twice must give equal values, and zero is rejected as a
        // result.
        int fp2 = SnapshotCompression.fingerprint(compressed);
        if (fp1 != fp2 || fp1 == 0) {
            throw new AssertionError("Fingerprint calculation failed");
        }
        System.out.println("OK");
    }

    private static void testStoredTileKey() {
        System.out.print("Testing StoredTile & ChunkKey... ");
        ResourceLocation dim = ResourceLocation.parse("minecraft:overworld");
        StoredTile.ChunkKey k1 = new StoredTile.ChunkKey(dim, 10, 20);
        StoredTile.ChunkKey k2 = new StoredTile.ChunkKey(dim, 10, 20);
        StoredTile.ChunkKey k3 = new StoredTile.ChunkKey(dim, 10, 21);

        // Keys with equal dimension and coordinates must be equal and hash alike, or hash-based
        // lookups keyed on them would miss.
        if (!k1.equals(k2) || k1.hashCode() != k2.hashCode()) {
            throw new AssertionError("ChunkKey equals/hashCode failed for matching keys");
        }
        // Keys differing only in z must not be equal.
        if (k1.equals(k3)) {
            throw new AssertionError("ChunkKey equals failed for different keys");
        }
        System.out.println("OK");
    }

    private static void testRegionScanner() throws Exception {
        System.out.print("Testing RegionScanner with mock .mca file... ");
        Path tempDir = Files.createTempDirectory("jmbridge_test_regions");
        try {
            // Create a mock Anvil region file
            Path mcaFile = tempDir.resolve("r.0.0.mca");
            // A small mock anvil file: only the 4KB location header.
            byte[] mcaBytes = new byte[4096];
            // Header entry for chunk (0,0), at header index 0
            mcaBytes[0] = 0x00;
            // Each header entry is four bytes: a three-byte sector offset, here 2, then a one-byte
            // sector count, here 1. No sector data follows, so only the header is read.
            mcaBytes[1] = 0x02;
            mcaBytes[2] = 0x00;
            mcaBytes[3] = 0x01;

            // Header entry at index 165 (chunk (5, 5)) -> byte offset 165 * 4 = 660
            int idx1 = 660;
            mcaBytes[idx1 + 0] = 0x00;
            // Index 165 is 5 * 32 + 5, the entry for chunk (5, 5); this entry has offset 3 and
            // count 1.
            mcaBytes[idx1 + 1] = 0x03;
            mcaBytes[idx1 + 2] = 0x00;
            mcaBytes[idx1 + 3] = 0x01;
            Files.write(mcaFile, mcaBytes);

            ResourceLocation dim = ResourceLocation.parse("minecraft:overworld");
            
            // Full scan
            List<ChunkPos> positions = RegionScanner.scanRegionDir(tempDir, dim, null, -1, false);
            if (positions.size() != 2) {
                throw new AssertionError("Expected 2 chunks, got " + positions.size());
            }

            // Test radius filter
            ChunkPos center = new ChunkPos(0, 0);
            // With radius 64 around (0, 0), only chunk (0, 0) may remain and chunk (5, 5) must be
            // dropped.
            List<ChunkPos> filtered = RegionScanner.scanRegionDir(tempDir, dim, center, 64, false);
            if (filtered.size() != 1 || filtered.get(0).x != 0 || filtered.get(0).z != 0) {
                throw new AssertionError("Radius filter failed: expected only (0,0), got " + filtered);
            }
            System.out.println("OK");
        } finally {
            // Clean up temp files
            Files.walk(tempDir)
                 .sorted((a, b) -> b.compareTo(a))
                 .forEach(p -> {
                     // Paths are sorted in reverse so files are deleted before their parent
                     // directory. Delete failures are ignored so cleanup never hides the test
                     // result.
                     try { Files.deleteIfExists(p); } catch (Exception ignored) {}
                 });
        }
    }
}
