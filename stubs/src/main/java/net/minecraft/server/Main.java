// Stand-in for the Minecraft server's start (not the real game): creates the mod named on the
// command line, starts the server on world/ in the working directory, ticks 20 times a second and
// runs console lines between ticks until stop or the end of input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class Main {
    public static void main(String[] args) throws Exception {
        loadMod(args[0], Path.of("config"));
        MinecraftServer server = startServer(Path.of("world"));
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) console.add(line);
            } catch (IOException ignored) {
            }
            console.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long nextTick = System.currentTimeMillis() + 50;
            server.tick();
            for (String line; (line = console.poll()) != null; ) {
                try {
                    if (!server.runConsoleLine(line)) return;
                } catch (RuntimeException e) {
                    System.out.println("Could not run '" + line + "': " + e);
                }
            }
            Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
        }
    }

    /** Creates the mod class with a mod bus and a container whose settings come from configDir. */
    public static void loadMod(String modClass, Path configDir) throws ReflectiveOperationException {
        // Nothing here posts lifecycle or config events to this mod bus, so only the mod itself
        // can post to it; NeoForge posts setup and config-loading events on a mod's bus.
        Class.forName(modClass).getConstructor(IEventBus.class, ModContainer.class)
                .newInstance(BusBuilder.builder().build(), new ModContainer(configDir));
    }

    public static MinecraftServer startServer(Path worldRoot) {
        MinecraftServer server = new MinecraftServer(worldRoot);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        return server;
    }
}
