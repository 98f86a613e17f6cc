/*
 * Bootstraps the mod. The constructor registers a common TOML config, puts the static event
 * handlers of ChunkLoadHook and TaskManager on the game event bus, and adds three instance
 * listeners. Commands are attached when the server builds its dispatcher. Startup only logs
 * whether the Chunky integration is present, and shutdown cancels any task held by the TaskManager
 * singleton.
 */
package com.zenlafen;

import com.zenlafen.command.JMChunkyCommand;
import com.zenlafen.config.BridgeConfig;
import com.zenlafen.hook.ChunkLoadHook;
import com.zenlafen.integration.ChunkyIntegration;
import com.zenlafen.task.TaskManager;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(ZenlaFen.MODID)
public class ZenlaFen {

    public static final String MODID = "zenlafen";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ZenlaFen(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Initializing JourneyMap Chunky Bridge...");

        // Register configuration
        modContainer.registerConfig(ModConfig.Type.COMMON, BridgeConfig.SPEC, "zenlafen-common.toml");

        // Register game event listener classes (using .class references for static classes)
        NeoForge.EVENT_BUS.register(ChunkLoadHook.class);
        // Passing a Class rather than an instance makes the bus pick up only the static handler
        // methods on these classes.
        NeoForge.EVENT_BUS.register(TaskManager.class);

        // Register lifecycle events
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);

        LOGGER.info("JourneyMap Chunky Bridge initialized!");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        JMChunkyCommand.register(event.getDispatcher());
    }

    private void onServerStarting(ServerStartingEvent event) {
        // The result is only logged; nothing in this method acts on it.
        boolean chunkyAvailable = ChunkyIntegration.isAvailable();
        LOGGER.info("JM Chunky Bridge server starting (Chunky available: {})", chunkyAvailable);
    }

    private void onServerStopping(ServerStoppingEvent event) {
        LOGGER.info("JM Chunky Bridge server stopping, cleaning up active tasks...");
        // Cancels through the same singleton the commands use, so a task started by /jmchunky is
        // stopped before the server shuts down.
        TaskManager.get().cancel();
    }
}
