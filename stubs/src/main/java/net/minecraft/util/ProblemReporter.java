// Stand-in for Minecraft's ProblemReporter: where saving and loading report problems; DISCARDING drops them.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
