package net.fabricmc.api;

/** Stand-in for the Fabric loader's ModInitializer: the "main" entrypoint of fabric.mod.json. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
