// Stand-in for the online profile and skin lookup: it answers every request with no result.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public final class class_11786 {

    public record Result(GameProfile method_73502, class_8685 method_73503) {
    }

    public CompletableFuture<Optional<Result>> method_74320(class_9296 request) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
