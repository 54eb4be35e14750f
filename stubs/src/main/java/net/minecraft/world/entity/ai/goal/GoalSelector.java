// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority; a goal starts when it can be used and no running
// goal of higher or equal priority holds one of its flags, and stops when it can no longer continue.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void tick() {
        running.removeIf(entry -> {
            if (entry.goal().canContinueToUse()) return false;
            entry.goal().stop();
            return true;
        });
        for (Entry entry : goals) {
            if (running.contains(entry) || blocked(entry) || !entry.goal().canUse()) continue;
            running.removeIf(other -> {
                if (other.priority() <= entry.priority() || !shares(other, entry)) return false;
                other.goal().stop();
                return true;
            });
            running.add(entry);
            entry.goal().start();
        }
        for (Entry entry : running) entry.goal().tick();
    }

    private boolean blocked(Entry entry) {
        for (Entry other : running) {
            if (other.priority() <= entry.priority() && shares(other, entry)) return true;
        }
        return false;
    }

    private static boolean shares(Entry a, Entry b) {
        for (Goal.Flag flag : a.goal().getFlags()) {
            if (b.goal().getFlags().contains(flag)) return true;
        }
        return false;
    }
}
