// Stand-in for DataFixerUpper's App: only the marker type that RecordCodecBuilder's signatures name.
package com.mojang.datafixers.kinds;

public interface App<F, A> {}
