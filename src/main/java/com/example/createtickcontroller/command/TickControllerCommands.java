/*
 * Registers the /tickcontroller command tree and runs its three actions, gated as a whole by
 * TickControllerPermissions.canUse. The divisor branch with no arguments reports the dynamic
 * divisor and every per-class divisor. With a class name and a number it writes the config entry,
 * saves the config and announces the change. The profile branch starts TickProfiler and schedules
 * a delayed server task that closes the profile and prints its lines to the source that asked.
 */
package com.example.createtickcontroller.command;

import com.example.createtickcontroller.CreateTickController;
import com.example.createtickcontroller.TickControllerManager;
import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.example.createtickcontroller.util.DelayedServerTasks;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /tickcontroller divisor [blockEntity divisor] and /tickcontroller profile seconds, behind the
 * createtickcontroller.command permission.
 */
public final class TickControllerCommands {
    private TickControllerCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The range checks here mean the handlers never see an out-of-range value. A divisor must
        // be 1 to 64, and a profile must last 1 to 300 seconds. The class name is one unquoted
        // word and is not checked against any class; it only has effect if it equals a block
        // entity's simple class name.
        dispatcher.register(Commands.literal("tickcontroller")
                .requires(TickControllerPermissions::canUse)
                .then(Commands.literal("divisor")
                        .executes(TickControllerCommands::listDivisors)
                        .then(Commands.argument("blockEntity", StringArgumentType.word())
                                .then(Commands.argument("divisor", IntegerArgumentType.integer(1, 64))
                                        .executes(TickControllerCommands::setDivisor))))
                .then(Commands.literal("profile")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 300))
                                .executes(TickControllerCommands::profile))));
    }

    private static int listDivisors(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Copying into a TreeMap lists the classes alphabetically rather than in the map's hash
        // order.
        Map<String, Integer> divisors = new TreeMap<>(TickControllerManager.getClassDivisors());
        source.sendSuccess(() -> Component.literal("Dynamic tick divisor: " + TickControllerManager.getDynamicDivisor()), false);
        // The dynamic divisor line is always sent first, so an empty map still produces two lines
        // of output.
        if (divisors.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No per-class tick divisors set"), false);
        }
        divisors.forEach((name, divisor) -> source.sendSuccess(() -> Component.literal(name + " = " + divisor), false));
        return Command.SINGLE_SUCCESS;
    }

    private static int setDivisor(CommandContext<CommandSourceStack> context) {
        String blockEntity = StringArgumentType.getString(context, "blockEntity");
        int divisor = IntegerArgumentType.getInteger(context, "divisor");
        // setTickDivisor replaces any existing entry for this name and re-applies runtime values,
        // so the new divisor is live before the save.
        TickControllerConfig.setTickDivisor(blockEntity, divisor);
        CreateTickController.saveServerConfig();
        // Passing true broadcasts the change to other operators, unlike the listing, which passes
        // false.
        context.getSource().sendSuccess(() -> Component.literal(divisor == 1
                ? blockEntity + " ticks every game tick again"
                : blockEntity + " now ticks once every " + divisor + " game ticks"), true);
        return Command.SINGLE_SUCCESS;
    }

    private static int profile(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        // Only one profile at a time; a second request fails with result 0 and leaves the running
        // profile untouched.
        if (TickProfiler.isRunning()) {
            source.sendFailure(Component.literal("A profile is already running"));
            return 0;
        }
        TickProfiler.start();
        source.sendSuccess(() -> Component.literal("Profiling Create block entity ticks for " + seconds + " s"), true);
        // Seconds become game ticks at 20 per second, so 300 s waits 6000 ticks.
        DelayedServerTasks.schedule(seconds * 20, () -> {
            // Delayed tasks run before the profiler counts the tick, and this tick's block entity
            // ticks are already recorded, so the tick is counted here before the profile stops.
            TickProfiler.serverTick();
            for (String line : TickProfiler.stop()) source.sendSuccess(() -> Component.literal(line), false);
        });
        return Command.SINGLE_SUCCESS;
    }
}
