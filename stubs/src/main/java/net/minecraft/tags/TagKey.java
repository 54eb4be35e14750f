// Stand-in for Minecraft's TagKey: names a tag of a registry. THE TAG LOOKUP for every owner of an is(TagKey):
//   tag.contains(Identifier entryId)  - whether the entry with that id is in the tag (nested #tags resolved);
//   tag.members()                     - all entry ids in the tag.
// Contents come from TagLoader: the vanilla tables it holds plus data/<ns>/tags/<registry>/<path>.json on the classpath.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    public boolean contains(Identifier entry) {
        return members().contains(entry);
    }

    public Set<Identifier> members() {
        return TagLoader.members(registry.identifier(), location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
