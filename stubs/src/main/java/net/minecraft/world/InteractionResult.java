// Stand-in for Minecraft's InteractionResult: success (with or without a swing), fail and pass.
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(true);
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    /** From a block: nothing happened with the item, so try the use with an empty hand. */
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return this instanceof Success;
    }

    record Success(boolean swingsHand) implements InteractionResult {
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
