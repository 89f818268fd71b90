// Stand-in for Fabric Loader's ModOrigin.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public interface ModOrigin {
    Kind getKind();

    List<Path> getPaths();

    enum Kind {
        /**
         * Fabric's Kind also has NESTED and UNKNOWN.
         */
        PATH
    }
}
