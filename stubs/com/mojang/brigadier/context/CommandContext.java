// Stand-in for Brigadier's CommandContext.
package com.mojang.brigadier.context;

/**
 * Empty here; Brigadier's context carries the source and the parsed arguments.
 */
public class CommandContext<S> {
}
