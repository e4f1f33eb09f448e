/*
 * Maps a URL to a connection string and keeps a table from context to the path of each mapped
 * application.
 */
package net.syralia.dp.api;

import java.net.URL;

public interface ConnectionMapper {

    String mapConnection(URL uri);

    void addMappedApplication(String context, String path);

    void removeMappedApplication(String context);

    String getApplicationPath(String context);
}
