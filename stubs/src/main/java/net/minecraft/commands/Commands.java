// Stand-in for Minecraft's Commands: commands are not run (rule 7); each command given is recorded with its source.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

public class Commands {
    /** A command as it was given, without its leading slash. */
    public record Performed(CommandSourceStack source, String command) {}

    private final List<Performed> performed = new ArrayList<>();

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performed.add(new Performed(source, command.startsWith("/") ? command.substring(1) : command));
    }

    /** The commands given so far, oldest first. */
    public List<Performed> getPerformed() { return performed; }
}
