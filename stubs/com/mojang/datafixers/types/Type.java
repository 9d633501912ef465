// Stand-in for DataFixerUpper's Type: a data-fixer type tag; only ever passed as null here (BlockEntityType.Builder.build).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
