/*
 * Defines the /jmchunky command tree and a /jmsync alias, which start, inspect and control map
 * generation held by the TaskManager singleton and trigger map catalog sync through
 * ChunkSyncService. Each generate handler first refuses if the manager reports a running task,
 * then reads skipAlreadyCached from BridgeConfig, starts work and reports the queued chunk count.
 * Status, pause, resume and cancel all go through the same singleton, and every branch requires
 * permission level 2.
 */
package com.zenlafen.command;

import com.zenlafen.config.BridgeConfig;
import com.zenlafen.service.ChunkSyncService;
import com.zenlafen.task.RegionScanTask;
import com.zenlafen.task.TaskManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class JMChunkyCommand {

    /**
     * Registers jmchunky first because the jmsync alias at the end looks that node up by name from
     * the dispatcher root and redirects to it; swapping the order would hand redirect a null
     * target.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Under generate, no argument maps the current dimension with -1 as radius. 'all' takes an
        // optional radius. A bare radius maps the current dimension, and an extra dimension
        // argument targets that dimension instead. Both radius arguments reject values below 16,
        // so -1 only ever arrives from the argumentless branches.
        dispatcher.register(Commands.literal("jmchunky")
                .requires(source -> source.hasPermission(2))
                
                // Generate Current Dimension radius chunk # at player position 
                // (e.g. /jmchunky generate, /jmchunky generate 128)
                .then(Commands.literal("generate")
                        .executes(context -> executeGenerateCurrent(context.getSource(), -1))
                .then(Commands.literal("all")
                        .executes(context -> executeGenerateAll(context.getSource(), -1))
                .then(Commands.argument("radius", IntegerArgumentType.integer(16))
                        .executes(context -> executeGenerateAll(context.getSource(),
                                IntegerArgumentType.getInteger(context, "radius")))))
     
                .then(Commands.argument("radius", IntegerArgumentType.integer(16))
                        .executes(context -> executeGenerateCurrent(context.getSource(),
                                IntegerArgumentType.getInteger(context, "radius")))
                .then(Commands.argument("dimension", DimensionArgument.dimension())
                        .executes(context -> executeGenerateDim(
                                context.getSource(),
                                DimensionArgument.getDimension(context, "dimension"),
                                IntegerArgumentType.getInteger(context, "radius")))
                         ))
                )
                
                // View Status (/jmchunky status)
                .then(Commands.literal("status")
                        .executes(context -> executeStatus(context.getSource())))
                
                // Pause generation (/jmchunky pause)
                .then(Commands.literal("pause")
                        .executes(context -> executePause(context.getSource())))
                
                // Resume generation (/jmchunky resume)
                .then(Commands.literal("resume")
                        .executes(context -> executeResume(context.getSource())))
                
                // Cancel generation (/jmchunky cancel)
                .then(Commands.literal("cancel")
                        .executes(context -> executeCancel(context.getSource())))
                
                // Send entire cached map catalog to all players (/jmchunky sendall)
                .then(Commands.literal("sendall")
                        .executes(context -> executeSendAll(context.getSource())))
                
                // Send entire cached map catalog to my client (/jmchunky sendme)
                .then(Commands.literal("sendme")
                        .executes(context -> executeSendMe(context.getSource())))
        );

        // Alias /jmsync to /jmchunky
        dispatcher.register(Commands.literal("jmsync")
                .requires(source -> source.hasPermission(2))
                .redirect(dispatcher.getRoot().getChild("jmchunky")));
    }

    /**
     * Maps the executor's current dimension. The player's chunk becomes the centre only when a
     * player runs it with an explicit radius; otherwise the centre stays null, as it does for
     * console or command-block sources.
     */
    private static int executeGenerateCurrent(CommandSourceStack source, int radius) {
    	ServerLevel level = source.getLevel();
    	ChunkPos center = null ;
        Entity entity = source.getEntity();
    	if(entity instanceof ServerPlayer player) {
    		if(radius > 0)
    			center = player.chunkPosition();
    	}

        // The guard runs after the centre is worked out but before anything is started, so a
        // second generate never replaces a running task.
        TaskManager manager = TaskManager.get();
        if (manager.isRunning()) {
            source.sendFailure(Component.literal("A JM-Bridge generation task is already running! Use /jmchunky cancel first.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Read on every invocation, so a config change applies to the next generate without
        // re-registering commands.
        boolean skipCached = BridgeConfig.CONFIG.skipAlreadyCached.get();
        // The count returned by the manager drives both the chat message and the command result,
        // so a run with nothing to map returns 0 as its result.
        int count = manager.startSingleDimension(source.getServer(), level, radius, center, skipCached);
        
        if (count == 0) {
            source.sendSuccess(() -> Component.literal("[JM-Bridge] No unmapped chunks to process in " + level.dimension().location()).withStyle(ChatFormatting.YELLOW), true);
        } else {
            source.sendSuccess(() -> Component.literal("[JM-Bridge] Started mapping " + count + " chunks in " + level.dimension().location()).withStyle(ChatFormatting.GREEN), true);
        }
        return count;
    }
    
    /**
     * Maps a named dimension. Unlike executeGenerateCurrent, the centre is always null even when a
     * player runs it, so the player's position never affects this branch.
     */
    private static int executeGenerateDim(CommandSourceStack source, ServerLevel level, int radius) {
        TaskManager manager = TaskManager.get();
        if (manager.isRunning()) {
            source.sendFailure(Component.literal("A JM-Bridge generation task is already running!").withStyle(ChatFormatting.RED));
            return 0;
        }

        boolean skipCached = BridgeConfig.CONFIG.skipAlreadyCached.get();
        int count = manager.startSingleDimension(source.getServer(), level, radius, null, skipCached);
        
        if (count == 0) {
            source.sendSuccess(() -> Component.literal("[JM-Bridge] No unmapped chunks in " + level.dimension().location()).withStyle(ChatFormatting.YELLOW), true);
        } else {
            source.sendSuccess(() -> Component.literal("[JM-Bridge] Started mapping " + count + " chunks in " + level.dimension().location()).withStyle(ChatFormatting.GREEN), true);
        }
        return count;
    }

    /**
     * Starts the all-dimensions run; centerRadius is -1 for a bare 'generate all' and at least 16
     * when given.
     */
    private static int executeGenerateAll(CommandSourceStack source, int centerRadius) {
        TaskManager manager = TaskManager.get();
        if (manager.isRunning()) {
            source.sendFailure(Component.literal("A JM-Bridge generation task is already running!").withStyle(ChatFormatting.RED));
            return 0;
        }

        boolean skipCached = BridgeConfig.CONFIG.skipAlreadyCached.get();
        int count = manager.startAllDimensions(source.getServer(), centerRadius, skipCached);
        // Unlike the single-dimension handlers, this always sends the green started message, even
        // when count is 0, and the count covers only the chunks queued initially.
        source.sendSuccess(() -> Component.literal("[JM-Bridge] Started mapping all dimensions (" + count + " initial chunks queued)").withStyle(ChatFormatting.GREEN), true);
        return count;
    }

    /**
     * Reports on the current task and returns 1 in all three branches, so the query itself never
     * fails, even when no task is active.
     */
    private static int executeStatus(CommandSourceStack source) {
        TaskManager manager = TaskManager.get();
        if (!manager.isRunning()) {
            source.sendSuccess(() -> Component.literal("[JM-Bridge] No generation task currently active.").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }

        // A manager that reports running can still hand back no current task; that case is
        // reported as idle rather than dereferenced.
        RegionScanTask task = manager.getCurrentTask();
        if (task == null) {
            source.sendSuccess(() -> Component.literal("[JM-Bridge] Task idle.").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }

        int processed = task.getProcessedChunks();
        int total = task.getTotalChunks();
        int mapped = task.getMappedChunks();
        // Multiplying by 100f first forces float division, so processed 250 of total 1000 gives
        // 25.0 rather than 0. A task with total 0 shows 100 instead of dividing by zero.
        float progress = total > 0 ? (processed * 100f / total) : 100f;
        String stateStr = task.isPaused() ? "PAUSED" : "RUNNING";

        // The doubled percent sign prints a literal percent after the one-decimal progress value,
        // and Pending Dims comes from the manager rather than the task.
        String msg = String.format("[JM-Bridge] Status: %s | Dim: %s | Progress: %d/%d (%.1f%%) | New Tiles: %d | Pending Dims: %d",
                stateStr, task.getLevel().dimension().location(), processed, total, progress, mapped, manager.getPendingDimensionCount());

        source.sendSuccess(() -> Component.literal(msg).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Pause, resume and cancel share one pattern: fail with 0 when the manager reports nothing
     * running, otherwise delegate to the manager and broadcast the confirmation to other
     * operators.
     */
    private static int executePause(CommandSourceStack source) {
        TaskManager manager = TaskManager.get();
        if (!manager.isRunning()) {
            source.sendFailure(Component.literal("[JM-Bridge] No task is currently running.").withStyle(ChatFormatting.RED));
            return 0;
        }
        manager.pause();
        source.sendSuccess(() -> Component.literal("[JM-Bridge] Generation paused.").withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Resume passes the same isRunning guard as pause, so it reaches TaskManager.resume only while
     * the manager still reports a task as running.
     */
    private static int executeResume(CommandSourceStack source) {
        TaskManager manager = TaskManager.get();
        if (!manager.isRunning()) {
            source.sendFailure(Component.literal("[JM-Bridge] No task to resume.").withStyle(ChatFormatting.RED));
            return 0;
        }
        manager.resume();
        source.sendSuccess(() -> Component.literal("[JM-Bridge] Generation resumed.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * After this, the manager's state decides whether a new generate is accepted, since every
     * generate handler checks isRunning first.
     */
    private static int executeCancel(CommandSourceStack source) {
        TaskManager manager = TaskManager.get();
        if (!manager.isRunning()) {
            source.sendFailure(Component.literal("[JM-Bridge] No task to cancel.").withStyle(ChatFormatting.RED));
            return 0;
        }
        manager.cancel();
        source.sendSuccess(() -> Component.literal("[JM-Bridge] Generation task cancelled.").withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Uses the server overload of startFullCatalogSync, so it works from console as well as from a
     * player.
     */
    private static int executeSendAll(CommandSourceStack source) {
        // Trigger full catalog sync for all connected players
        ChunkSyncService.startFullCatalogSync(source.getServer());
        source.sendSuccess(() -> Component.literal("[JM-Bridge] Triggered JourneyMap map catalog sync for all connected players.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Uses the player overload for the executor alone and does not broadcast the confirmation. A
     * non-player source gets the failure message pointing to sendall.
     */
    private static int executeSendMe(CommandSourceStack source) {
        Entity entity = source.getEntity();
        if (entity instanceof ServerPlayer player) {
            ChunkSyncService.startFullCatalogSync(player);
            source.sendSuccess(() -> Component.literal("[JM-Bridge] Triggered JourneyMap map catalog sync for your client.").withStyle(ChatFormatting.GREEN), false);
            return 1;
        }
        source.sendFailure(Component.literal("This command must be run by a player. Use /jmchunky sendall from console."));
        return 0;
    }
}
